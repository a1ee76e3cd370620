/*
 * Runs one of two jobs for a BikeCallbackHandler. Mode 0 flushes pending panel invalidations and
 * clears the posted flag. Any other mode shows the action-mode popup and fades its view in where
 * possible.
 */
package app.core;

import android.view.View;

import java.util.WeakHashMap;

public final class PopupTask implements Runnable {
    public final BikeCallbackHandler host;
    public final int mode;

    public PopupTask(BikeCallbackHandler host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void run() {
        BikeCallbackHandler host = this.host;
        switch (this.mode) {
            case 0:
                // Bit 1 invalidates panel 0 and bit 0x1000 invalidates panel 108. Both are checked
                // independently, so one run can handle both.
                if ((host.invalidatedFeatures & 1) != 0) {
                    host.invalidatePanel(0);
                }
                if ((host.invalidatedFeatures & 0x1000) != 0) {
                    host.invalidatePanel(108);
                }
                // Resetting the flag and the mask afterwards lets a later invalidation post this
                // task again.
                host.invalidatePosted = false;
                host.invalidatedFeatures = 0;
                return;
            default:
                host.actionModePopup.showAtLocation(host.actionModeView, 55, 0, 0);
                PropertyAnimator animator = host.fadeAnim;
                if (animator != null) {
                    // Any running fade is cancelled, so two animations never fight over the view's
                    // alpha.
                    animator.cancel();
                }
                if (host.subDecorInstalled) {
                    View view = host.subDecor;
                    if (view != null) {
                        WeakHashMap weakHashMap = ContentPerformer.animatorMap;
                        // The fade is used only when the sub-decor is installed, present and laid
                        // out. Otherwise the view is shown at once at full alpha.
                        if (view.isLaidOut()) {
                            View v = host.actionModeView;
                            v.setAlpha(0.0f);
                            PropertyAnimator fadeIn = ContentPerformer.animate(v);
                            fadeIn.alpha(1.0f);
                            host.fadeAnim = fadeIn;
                            // The animation listener receives this task when the fade-in ends.
                            fadeIn.setListener(new AnimationEndListener(0, this));
                            return;
                        }
                    }
                }
                View v2 = host.actionModeView;
                v2.setAlpha(1.0f);
                v2.setVisibility(View.VISIBLE);
                return;
        }
    }
}
