/*
 * Wraps View methods that may be missing on some platform versions. Each wrapper calls the method
 * directly and, on NoSuchMethodError, clears a static flag so that later calls skip it. The flags
 * are static, so one failure turns the call off for every instance for the rest of the process.
 */
package app.core;

import android.graphics.Matrix;
import android.os.Build;
import android.view.View;

public class ViewCompatImpl extends EdgeToEdgeHelper {
    // each flag turns off further calls once the hidden View method turns out to be missing
    public static boolean transitionVisibilityAvailable = true;
    /**
     * Each flag starts true, so the first call always tries the method.
     */
    public static boolean setLeftTopRightBottomAvailable = true;
    public static boolean transformToLocalAvailable = true;
    public static boolean transformToGlobalAvailable = true;

    @Override // app.core.EdgeToEdgeHelper
    public void setTransitionVisibilityCompat(View view, int visibility) {
        // On API 28 the call goes to the superclass; every other version calls
        // View.setTransitionVisibility directly.
        if (Build.VERSION.SDK_INT == 28) {
            super.setTransitionVisibilityCompat(view, visibility);
        } else {
            if (!transitionVisibilityAvailable) {
                return;
            }
            try {
                view.setTransitionVisibility(visibility);
            } catch (NoSuchMethodError unused) {
                // After this first failure every later call returns at once.
                transitionVisibilityAvailable = false;
            }
        }
    }

    public void setLeftTopRightBottomCompat(View view, int left, int top, int right, int bottom) {
        if (setLeftTopRightBottomAvailable) {
            try {
                view.setLeftTopRightBottom(left, top, right, bottom);
            } catch (NoSuchMethodError unused) {
                // Once cleared, later calls leave the view's bounds untouched.
                setLeftTopRightBottomAvailable = false;
            }
        }
    }

    public void transformMatrixToGlobalCompat(View view, Matrix matrix) {
        if (transformToGlobalAvailable) {
            try {
                view.transformMatrixToGlobal(matrix);
            } catch (NoSuchMethodError unused) {
                // Once cleared, later calls return without calling the method.
                transformToGlobalAvailable = false;
            }
        }
    }

    public void transformMatrixToLocalCompat(View view, Matrix matrix) {
        if (transformToLocalAvailable) {
            try {
                view.transformMatrixToLocal(matrix);
            } catch (NoSuchMethodError unused) {
                transformToLocalAvailable = false;
            }
        }
    }
}
