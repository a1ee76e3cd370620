package app.core;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Kind 4: lays a {@link TutorialOverlay} out again when its target view moved or changed size
 * (for example after a scroll), so the highlight follows the target. Unchanged layouts are
 * ignored, so the new layout pass does not trigger another one.
 */
public final class LayoutCallback implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int kind;
    public final Object target;
    private final int[] lastBounds = {Integer.MIN_VALUE, Integer.MIN_VALUE, -1, -1};

    public LayoutCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onGlobalLayout() {
        TutorialOverlay overlay = (TutorialOverlay) target;
        View view = overlay.targetView;
        if (view == null) return;
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        if (location[0] == lastBounds[0] && location[1] == lastBounds[1]
                && view.getWidth() == lastBounds[2] && view.getHeight() == lastBounds[3]) {
            return;
        }
        lastBounds[0] = location[0];
        lastBounds[1] = location[1];
        lastBounds[2] = view.getWidth();
        lastBounds[3] = view.getHeight();
        overlay.requestLayout();
        overlay.invalidate();
    }
}
