package app.core;

import androidx.work.impl.model.WorkSpec;

/** Starts watching the constraints of a work spec for a listener. */
public final class ConstraintsTracking {
    /**
     * Reports the current state of the constraints to listener; the returned job ends the
     * watching when cancelled.
     */
    public static JobHandle listen(ConstraintsTracker tracker, WorkSpec workSpec, Dispatcher dispatcher, ConstraintListener listener) {
        JobHandle job = new JobHandle();
        dispatcher.dispatch(job, () -> {
            if (!job.isCancelled()) listener.onConstraintsStateChanged(workSpec, tracker.areAllConstraintsMet(workSpec));
        });
        return job;
    }
}
