/*
 * Runs one queued batch of a PendingItemAnimator. kind picks the cast and the animate method for
 * every element, and then the batch is emptied and taken off the animator's matching pending list.
 */
package app.core;

import java.util.ArrayList;

/** Starts one batch of an item animator: kind 0 moves, 1 changes, 2 additions. */
public final class AnimationStarter implements Runnable {
    public final PendingItemAnimator animator;
    public final ArrayList batch;
    public final int kind;

    public AnimationStarter(PendingItemAnimator animator, ArrayList batch, int kind) {
        this.animator = animator;
        this.batch = batch;
        this.kind = kind;
    }

    @Override
    public void run() {
        for (Object item : batch) {
            // The element type must match kind: Bounds for 0, AnimationHolderInfo for 1 and
            // AnimViewHolder for anything else. Otherwise the cast throws.
            if (kind == 0) animator.animateMoveImpl((Bounds) item);
            else if (kind == 1) animator.animateChangeImpl((AnimationHolderInfo) item);
            else animator.animateAddImpl((AnimViewHolder) item);
        }
        // The batch is cleared and removed from the pending list, so the animator no longer counts
        // it as waiting.
        batch.clear();
        (kind == 0 ? animator.moveBatches : kind == 1 ? animator.changeBatches : animator.additionBatches).remove(batch);
    }
}
