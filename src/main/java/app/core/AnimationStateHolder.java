package app.core;

import android.animation.ValueAnimator;

/** A fading scrollbar: its animator and its state (1 showing, 2 waiting to fade, 3 fading). */
public final class AnimationStateHolder {
    public final ValueAnimator animator;
    public int state;

    public AnimationStateHolder(ValueAnimator animator) {
        this.animator = animator;
    }
}
