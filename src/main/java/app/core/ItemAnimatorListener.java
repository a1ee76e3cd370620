/*
 * Listens to one item animation run by a PendingItemAnimator. Kind 0 is for holders tracked in
 * removeAnimations: on end it restores the view's alpha, reports the holder finished and drops it
 * from that list. Kind 1 is for holders tracked in addAnimations: on cancel it forces alpha back
 * to 1, and on end it reports the holder finished and drops it from that list. Both end paths
 * detach the listener first and finish with dispatchFinishedWhenDone.
 */
package app.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

public final class ItemAnimatorListener extends AnimatorListenerAdapter {

    public final PendingItemAnimator itemAnimator;
    public final AnimViewHolder holder;
    public final View view;
    public final ViewPropertyAnimator viewAnimator;
    public final int kind;

    public ItemAnimatorListener(PendingItemAnimator recyclerItemAnimator, AnimViewHolder viewHolder, ViewPropertyAnimator viewPropertyAnimator, View view) {
        this.kind = 0;
        this.itemAnimator = recyclerItemAnimator;
        this.holder = viewHolder;
        this.viewAnimator = viewPropertyAnimator;
        this.view = view;
    }

    /**
     * The parameter order differs from the other constructor, with the view before the animator,
     * and only this constructor selects kind 1.
     */
    public ItemAnimatorListener(PendingItemAnimator recyclerItemAnimator, AnimViewHolder viewHolder, View view, ViewPropertyAnimator viewPropertyAnimator) {
        this.kind = 1;
        this.itemAnimator = recyclerItemAnimator;
        this.holder = viewHolder;
        this.view = view;
        this.viewAnimator = viewPropertyAnimator;
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        switch (this.kind) {
            case 1:
                // A cancelled fade would leave the view partly transparent. Kind 1's end handler
                // never touches alpha, so alpha is reset here.
                this.view.setAlpha(1.0f);
                return;
            default:
                super.onAnimationCancel(animator);
                return;
        }
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        PendingItemAnimator recyclerItemAnimator;
        switch (this.kind) {
            case 0: {
                // Clearing the listener keeps the ViewPropertyAnimator from calling back into this
                // listener during any later animation it runs.
                this.viewAnimator.setListener(null);
                this.view.setAlpha(1.0f);
                recyclerItemAnimator = this.itemAnimator;
                AnimViewHolder viewHolder = this.holder;
                recyclerItemAnimator.dispatchAnimationFinished(viewHolder);
                // The holder leaves removeAnimations before dispatchFinishedWhenDone runs, so that
                // call sees the updated list.
                recyclerItemAnimator.removeAnimations.remove(viewHolder);
                recyclerItemAnimator.dispatchFinishedWhenDone();
                return;
            }
            default: {
                this.viewAnimator.setListener(null);
                recyclerItemAnimator = this.itemAnimator;
                AnimViewHolder viewHolder2 = this.holder;
                recyclerItemAnimator.dispatchAnimationFinished(viewHolder2);
                recyclerItemAnimator.addAnimations.remove(viewHolder2);
                recyclerItemAnimator.dispatchFinishedWhenDone();
                return;
            }
        }
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        switch (this.kind) {
            case 0: {
                // Only a null check on the animator; nothing else happens when the animation
                // starts.
                this.itemAnimator.getClass();
                return;
            }
            default: {
                this.itemAnimator.getClass();
                return;
            }
        }
    }
}
