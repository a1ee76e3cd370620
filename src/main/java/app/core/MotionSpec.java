package app.core;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;

/**
 * A collection of {@link MotionTiming}s and property values, keyed by property name.
 */
public final class MotionSpec {

  /**
   * Keyed by property name: each ObjectAnimator adds a MotionTiming here and its
   * PropertyValuesHolder array to propertyValues under the same name.
   */
  public final ItemMap timings = new ItemMap();
  public final ItemMap propertyValues = new ItemMap();

  /**
   * @param context used to parse the resource file
   * @param id the motion spec resource to parse
   * @return a new MotionSpec that was loaded from the given resource file
   */
  public static MotionSpec loadSpec(Context context, int id) {
    // Any failure ends in the catch and yields null. This includes the IllegalArgumentException
    // fromAnimators throws for a child that is not an ObjectAnimator, and inflation returning null
    // gives the same result.
    try {
      Animator animator = AnimatorInflater.loadAnimator(context, id);
      if (animator instanceof AnimatorSet) { // Multiple animators
        // Only the direct children of the set are read, so a nested AnimatorSet among them is not
        // an ObjectAnimator and makes the whole load fail.
        return fromAnimators(((AnimatorSet) animator).getChildAnimations());
      } else if (animator != null) { // Single animator
        ArrayList<Animator> animators = new ArrayList<>();
        animators.add(animator);
        return fromAnimators(animators);
      }
    } catch (Exception e) {
      Integer.toHexString(id);
    }
    return null;
  }

  /**
   * Converts the animators in list order; the first one that is not an ObjectAnimator throws, and
   * no partial spec is returned.
   */
  public static MotionSpec fromAnimators(ArrayList<Animator> animators) {
    MotionSpec spec = new MotionSpec();
    int count = animators.size();
    for (int i = 0; i < count; i++) {
      Animator item = animators.get(i);
      if (item instanceof ObjectAnimator) {
        ObjectAnimator animator = (ObjectAnimator) item;
        String propertyName = animator.getPropertyName();
        PropertyValuesHolder[] values = animator.getValues();
        spec.propertyValues.put(propertyName, values);
        String property = animator.getPropertyName();
        long delay = animator.getStartDelay();
        long duration = animator.getDuration();
        TimeInterpolator interpolator = animator.getInterpolator();
        // AccelerateDecelerate or no interpolator becomes fast-out-slow-in, Accelerate becomes
        // fast-out-linear-in, and Decelerate becomes linear-out-slow-in; any other interpolator is
        // kept unchanged.
        if (interpolator instanceof AccelerateDecelerateInterpolator
            || interpolator == null) {
          interpolator = AnimUtils.FAST_OUT_SLOW_IN_INTERPOLATOR;
        } else if (interpolator instanceof AccelerateInterpolator) {
          interpolator = AnimUtils.FAST_OUT_LINEAR_IN_INTERPOLATOR;
        } else if (interpolator instanceof DecelerateInterpolator) {
          interpolator = AnimUtils.LINEAR_OUT_SLOW_IN_INTERPOLATOR;
        }
        MotionTiming timing = new MotionTiming();
        // These defaults are overwritten from the animator a few lines below, so the stored repeat
        // count and mode always come from the animator.
        timing.repeatCount = 0;
        timing.repeatMode = 1;
        timing.delay = delay;
        timing.duration = duration;
        timing.interpolator = interpolator;
        timing.repeatCount = animator.getRepeatCount();
        timing.repeatMode = animator.getRepeatMode();
        spec.timings.put(property, timing);

      } else {
        throw new IllegalArgumentException("Animator must be an ObjectAnimator: " + item);
      }
    }
    return spec;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof MotionSpec)) {
      return false;
    }
    MotionSpec that = (MotionSpec) o;
    // Equality and hashCode use only timings, so two specs with equal timings but different
    // property values compare equal.
    return timings.equals(that.timings);
  }

  @Override
  public int hashCode() {
    return timings.hashCode();
  }

  @Override
  public String toString() {
    return "\n" + getClass().getName() + '{'
        + Integer.toHexString(System.identityHashCode(this))
        + " timings: " + timings
        + "}\n";
  }
}
