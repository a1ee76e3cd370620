/*
 * Pushes each frame of a ValueAnimator into one of three targets, picked by the type given at
 * construction, and casts target to the matching class inside onAnimationUpdate. Type 0 writes the
 * animated float into a bottom sheet drawable's interpolation. Type 1 fades two layers together.
 * Every other type passes the float to a text input layout. The animator must produce Float
 * values, since every branch casts getAnimatedValue to a float.
 */
package app.core;

import android.animation.ValueAnimator;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

public final class AnimatorUpdateHandler implements ValueAnimator.AnimatorUpdateListener {
    public final int type;
    public final Object target;

    public AnimatorUpdateHandler(int action, Object target) {
        this.type = action;
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        switch (this.type) {
            case 0: {
                float value = (float) animation.getAnimatedValue();
                ShapeBackgroundDrawable shapeDrawable = ((BottomSheetBehavior<?>) this.target).i;
                if (shapeDrawable != null) {
                    ShapeDrawableState drawableState = shapeDrawable.state;
                    // Equal values are skipped, so a frame that leaves the interpolation unchanged
                    // causes no redraw; pathDirty is set before invalidateSelf so the next draw
                    // sees the flag.
                    if (drawableState.interpolation != value) {
                        drawableState.interpolation = value;
                        shapeDrawable.pathDirty = true;
                        shapeDrawable.invalidateSelf();
                    }
                }
                break;
            }
            case 1: {
                // Scales a 0–1 animated value to an alpha of 0–255 and truncates it: 0.5 gives
                // 127.5, stored as 127.
                int fraction = (int) (255.0f * (float) animation.getAnimatedValue());
                AnimationStateHolder animationState = (AnimationStateHolder) this.target;
                animationState.firstLayer.setAlpha(fraction);
                animationState.secondLayer.setAlpha(fraction);
                // Both layers get the same alpha before the single invalidate, so the redraw shows
                // them at the same fade level.
                animationState.hostView.invalidate();
                break;
            }
            default: {
                ((TextInputLayout) this.target).v0.k((Float) animation.getAnimatedValue());
                break;
            }
        }
    }
}
