/*
 * Forwards each frame of a float animator to a TutorialOverlay, which stores the value as its
 * progress and redraws.
 */
package app.core;

import android.animation.ValueAnimator;

/** Kind 1: drives a {@link TutorialOverlay}'s fade-in progress and redraws it. */
public final class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object target;

    public AnimationUpdateListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The target is cast to TutorialOverlay whatever the kind is, and the animated value must
        // be a Float.
        TutorialOverlay overlay = (TutorialOverlay) target;
        overlay.progress = (Float) animation.getAnimatedValue();
        // Requests a redraw so the new progress shows on the next frame.
        overlay.invalidate();
    }
}
