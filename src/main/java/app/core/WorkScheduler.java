package app.core;

import androidx.work.impl.model.WorkSpec;

/** Passes work specs on to the scheduler that runs them. */
public final class WorkScheduler {
    public static final String TAG = Logger.tagWithPrefix("DelayedWorkTracker");
    public final Scheduler delegate;

    public WorkScheduler(Scheduler delegate) {
        this.delegate = delegate;
    }

    /** Schedules work specs. */
    public interface Scheduler {
        void schedule(WorkSpec... workSpecs);
    }
}
