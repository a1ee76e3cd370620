/*
 * Static wrappers that return the fling velocity limits ViewConfiguration reports for a given
 * input device, axis and source. They pass every argument through unchanged.
 */
package app.core;

import android.view.ViewConfiguration;

public abstract class FlingVelocityCompat {

    public static int getMaxFlingVelocity(ViewConfiguration viewConfiguration, int inputDeviceId, int axis, int source) {
        int scaledMaximumFlingVelocity;
        scaledMaximumFlingVelocity = viewConfiguration.getScaledMaximumFlingVelocity(inputDeviceId, axis, source);
        return scaledMaximumFlingVelocity;
    }

    public static int getMinFlingVelocity(ViewConfiguration viewConfiguration, int inputDeviceId, int axis, int source) {
        int scaledMinimumFlingVelocity;
        scaledMinimumFlingVelocity = viewConfiguration.getScaledMinimumFlingVelocity(inputDeviceId, axis, source);
        return scaledMinimumFlingVelocity;
    }
}
