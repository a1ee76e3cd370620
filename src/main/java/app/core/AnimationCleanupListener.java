/*
 * Ends one item animation for DefaultItemAnimator: when the ViewPropertyAnimator finishes, it
 * undoes the view's alpha and translation changes, reports the finished holder to the owner, drops
 * that holder from the owner's pending collection and then calls dispatchFinished. The variant
 * picks which holder of the AnimationHolderInfo is reported: 0 picks the old holder, any other
 * value the new one.
 */
package app.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

public final class AnimationCleanupListener extends AnimatorListenerAdapter {
    public final AnimationHolderInfo holder;
    public final DefaultItemAnimator owner;
    public final int variant;
    public final ViewPropertyAnimator viewAnimator;
    public final View view;

    public AnimationCleanupListener(DefaultItemAnimator defaultItemAnimator, AnimationHolderInfo animationHolderInfo, ViewPropertyAnimator viewPropertyAnimator, View view, int i) {
        this.variant = i;
        this.owner = defaultItemAnimator;
        this.holder = animationHolderInfo;
        this.viewAnimator = viewPropertyAnimator;
        this.view = view;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animator) {
        switch (this.variant) {
            case 0:
                // A view's ViewPropertyAnimator is reused for its later animations, so the
                // listener is cleared first; otherwise this cleanup would run again when the next
                // animation on the same view ends.
                this.viewAnimator.setListener(null);
                // Resets to full opacity and no offset so the view shows normally when it is
                // reused after the animation.
                this.view.setAlpha(1.0f);
                this.view.setTranslationX(0.0f);
                this.view.setTranslationY(0.0f);
                DefaultItemAnimator defaultItemAnimator = this.owner;
                AnimationHolderInfo animationHolderInfo = this.holder;
                defaultItemAnimator.dispatchAnimationFinished(animationHolderInfo.oldHolder);
                defaultItemAnimator.pending.remove(this.holder.oldHolder);
                // Runs after the removal, so dispatchFinished sees pending without this holder.
                defaultItemAnimator.dispatchFinished();
                return;
            default:
                this.viewAnimator.setListener(null);
                this.view.setAlpha(1.0f);
                this.view.setTranslationX(0.0f);
                this.view.setTranslationY(0.0f);
                DefaultItemAnimator defaultItemAnimator2 = this.owner;
                AnimationHolderInfo animationHolderInfo2 = this.holder;
                defaultItemAnimator2.dispatchAnimationFinished(animationHolderInfo2.newHolder);
                defaultItemAnimator2.pending.remove(this.holder.newHolder);
                defaultItemAnimator2.dispatchFinished();
                return;
        }
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationStart(Animator animator) {
        switch (this.variant) {
            case 0:
                this.owner.getClass();
                return;
            default:
                this.owner.getClass();
                return;
        }
    }
}
