/*
 * Reacts to the end of a camera auto-focus cycle by posting a TaskRunner of kind 2 to the owner's
 * handler, whatever the success flag was.
 */
package app.core;

import android.hardware.Camera;

public final class AutoFocusListener implements Camera.AutoFocusCallback {
    public final CameraFocusManager owner;

    public AutoFocusListener(CameraFocusManager cameraFocusManager) {
        this.owner = cameraFocusManager;
    }

    @Override
    public final void onAutoFocus(boolean success, Camera camera) {
        this.owner.handler.post(new TaskRunner(2, this));
    }
}
