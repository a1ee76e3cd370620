/*
 * Chooses an animator implementation by platform level: from Android R on it wraps an animation
 * built by AnimationBuilder in ApiAnimator; earlier versions pass the same three arguments to
 * LegacyAnimator.
 */
package app.core;

import android.os.Build;
import android.view.animation.Interpolator;

public final class AnimatorCompat {
    public AnimatorImpl impl;
    public AnimatorCompat(int fragmentTransitionReplacement,
                          Interpolator interpolator,
                          long duration) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            impl = new ApiAnimator(AnimationBuilder.newAnimation(fragmentTransitionReplacement,
                    interpolator, duration));
        } else {
            impl = new LegacyAnimator(fragmentTransitionReplacement, interpolator,
                    duration);
        }
    }
}
