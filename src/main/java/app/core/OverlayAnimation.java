/*
 * Runnable that starts a vertical slide animation on an ActionBarOverlayLayout, with mode choosing
 * the direction; the resulting animator is stored back on the layout in x.
 */
package app.core;

import androidx.appcompat.widget.ActionBarOverlayLayout;

public final class OverlayAnimation implements Runnable {
    public final ActionBarOverlayLayout layout;
    public final int mode;

    public OverlayAnimation(ActionBarOverlayLayout actionBarOverlayLayout, int i) {
        this.mode = i;
        this.layout = actionBarOverlayLayout;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            // Mode 0 calls h() first, then animates e back to translationY 0, with y as the
            // listener.
            case 0:
                ActionBarOverlayLayout actionBarOverlayLayout = this.layout;
                actionBarOverlayLayout.h();
                actionBarOverlayLayout.x = actionBarOverlayLayout.e.animate().translationY(0.0f).setListener(actionBarOverlayLayout.y);
                return;
            // Any other mode moves e up by its own height, a negative translationY, so it ends
            // above its resting place.
            default:
                ActionBarOverlayLayout actionBarOverlayLayout2 = this.layout;
                actionBarOverlayLayout2.h();
                actionBarOverlayLayout2.x = actionBarOverlayLayout2.e.animate().translationY(-actionBarOverlayLayout2.e.getHeight()).setListener(actionBarOverlayLayout2.y);
                return;
        }
    }
}
