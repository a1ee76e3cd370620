/*
 * Forwards each transition helper straight to the matching public View method, so this variant
 * only works on platform versions where View exposes them.
 */
package app.core;

import android.graphics.Matrix;
import android.view.View;

public final class TransitionViewProperties extends ViewCompatImpl {
    @Override
    public void setTransitionAlpha(View view, float alpha) {
        view.setTransitionAlpha(alpha);
    }

    @Override
    public void setTransitionVisibilityCompat(View view, int visibility) {
        view.setTransitionVisibility(visibility);
    }

    @Override
    public void setLeftTopRightBottomCompat(View view, int left, int top, int right, int bottom) {
        // Sets the frame directly without a layout pass, so the next layout can overwrite it.
        view.setLeftTopRightBottom(left, top, right, bottom);
    }

    @Override
    public void transformMatrixToGlobalCompat(View view, Matrix matrix) {
        // Changes the given matrix in place instead of returning a new one.
        view.transformMatrixToGlobal(matrix);
    }

    @Override
    public void transformMatrixToLocalCompat(View view, Matrix matrix) {
        view.transformMatrixToLocal(matrix);
    }

    @Override
    public float getTransitionAlpha(View view) {
        return view.getTransitionAlpha();
    }
}
