/*
 * Toggles the bottom sheet owner's animating flag from animator callbacks, with the type deciding
 * which edge it reacts to. Type 0 sets the flag true when an animation starts, and type 1 sets it
 * false when one ends. Every other pairing of type and callback falls through to the adapter's
 * empty default, so clearing the flag after a start needs a type 1 listener on an animation.
 */
package app.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class ShowHideAnimatorListener extends AnimatorListenerAdapter {

    public final int type;
    public final BottomSheetController controller;

    public ShowHideAnimatorListener(BottomSheetController controller, int i2) {
        super();
        this.type = i2;
        this.controller = controller;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        switch (this.type) {
            case 1:
                this.controller.owner.setAnimating(false);
                break;
            default:
                super.onAnimationEnd(animation);
                break;
        }
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        switch (this.type) {
            case 0:
                this.controller.owner.setAnimating(true);
                break;
            default:
                super.onAnimationStart(animation);
                break;
        }
    }
}
