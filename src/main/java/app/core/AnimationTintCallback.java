/*
 * Keeps a drawable's tint in step with its owner's TintState during an Animatable2 animation. At
 * start it applies the single color the tint list gives for the current state set, or the list's
 * default color; at end it reapplies the full tint list. Both do nothing when no tint list is set.
 */
package app.core;

import android.content.res.ColorStateList;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.Drawable;

public final class AnimationTintCallback extends Animatable2.AnimationCallback {
    public final DrawableOwner owner;

    public AnimationTintCallback(DrawableOwner owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationEnd(Drawable drawable) {
        ColorStateList tintList = this.owner.tintState.tintList;
        if (tintList != null) {
            DrawableTint.applyTint(drawable, tintList);
        }

    }

    @Override
    public final void onAnimationStart(Drawable drawable) {
        TintState state = this.owner.tintState;
        ColorStateList tintList = state.tintList;
        if (tintList != null) {
            DrawableTint.applyColor(drawable, tintList.getColorForState(state.stateSet, tintList.getDefaultColor()));
        }
    }
}
