package app.core;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * An item animator that collects the removals, moves, changes and additions of a layout pass and
 * starts them together, in batches, when the pending animations run.
 */
public abstract class PendingItemAnimator extends RecyclerView.ItemAnimator {
    public final ArrayList<AnimViewHolder> pendingRemovals = new ArrayList<>();
    public final ArrayList<Bounds> pendingMoves = new ArrayList<>();
    public final ArrayList<AnimationHolderInfo> pendingChanges = new ArrayList<>();
    public final ArrayList<AnimViewHolder> pendingAdditions = new ArrayList<>();
    public final ArrayList<ArrayList> moveBatches = new ArrayList<>();
    public final ArrayList<ArrayList> changeBatches = new ArrayList<>();
    public final ArrayList<ArrayList> additionBatches = new ArrayList<>();
    public final ArrayList<AnimViewHolder> currentRemovals = new ArrayList<>();
    public final ArrayList<AnimViewHolder> removeAnimations = currentRemovals;
    public final ArrayList<AnimViewHolder> addAnimations = new ArrayList<>();
    public long removeDuration = 120;
    public long moveDuration = 250;
    public long changeDuration = 250;

    public abstract void animateMoveImpl(Bounds move);

    public abstract void animateChangeImpl(AnimationHolderInfo change);

    public abstract void animateAddImpl(AnimViewHolder holder);

    /** Says the animator is idle once nothing is pending or running. */
    public void dispatchFinishedWhenDone() {
        if (!isRunning()) dispatchAnimationsFinished();
    }

    @Override
    public boolean isRunning() {
        return !pendingRemovals.isEmpty() || !pendingMoves.isEmpty() || !pendingChanges.isEmpty()
                || !pendingAdditions.isEmpty() || !moveBatches.isEmpty() || !changeBatches.isEmpty()
                || !additionBatches.isEmpty() || !removeAnimations.isEmpty() || !addAnimations.isEmpty();
    }
}
