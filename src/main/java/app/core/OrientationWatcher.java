/*
 * Watches device orientation through the sensor and reacts only when the display rotation actually
 * changes. On a change it stores the new rotation and posts a TaskRunner to the target's container
 * after 250 ms. Nothing happens while the window manager or the rotation listener is null.
 */
package app.core;

import android.content.Context;
import android.view.OrientationEventListener;
import android.view.WindowManager;

public final class OrientationWatcher extends OrientationEventListener {

    public final OrientationHost owner;
    public OrientationWatcher(OrientationHost activityOrientation, Context context) {
        super(context, 3);
        this.owner = activityOrientation;
    }

    @Override
    public final void onOrientationChanged(int i) {
        final OrientationHost orientationHost = this.owner;
        WindowManager windowManager = (WindowManager) orientationHost.windowManager;
        final ActivityRef activityRef = (ActivityRef) orientationHost.rotationListener;
        if (windowManager != null && activityRef != null) {
            int rotation = windowManager.getDefaultDisplay().getRotation();
            // Sensor callbacks arrive far more often than rotation changes, so comparing with the
            // stored rotation posts one delayed task per change instead of one per reading.
            if (rotation != orientationHost.rotation) {
                orientationHost.rotation = rotation;
                ((OrientationTarget) activityRef.target).container.postDelayed(new TaskRunner(7, activityRef), 250L);
            }
        }
    }

}
