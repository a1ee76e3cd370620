/*
 * Tracks foreground work by ExecutionId in two maps guarded by lock. When a spec's constraints
 * stop being met, both entries are dropped and the tracked job, if there is one, is cancelled.
 */
package app.core;

import androidx.work.impl.model.WorkSpec;

import java.util.HashMap;

/** Keeps the constraints of foreground work watched, and stops watching work whose constraints fail. */
public final class ForegroundDispatcher implements ConstraintListener {
    public final Object lock = new Object();
    public final WorkManagerCore workManager;
    public final BikeLogDaoImpl taskExecutor;
    public final ConstraintsTracker constraintsTracker;
    public final HashMap<ExecutionId, WorkSpec> workSpecsById = new HashMap<>();
    public final HashMap<ExecutionId, JobHandle> trackedJobs = new HashMap<>();

    public ForegroundDispatcher(WorkManagerCore workManager) {
        this.workManager = workManager;
        this.taskExecutor = workManager.workTaskExecutor;
        this.constraintsTracker = new ConstraintsTracker(workManager.trackers);
    }

    @Override
    public void onConstraintsStateChanged(WorkSpec workSpec, boolean met) {
        // Only a loss of constraints matters here; constraints that are met change nothing.
        if (met) return;
        JobHandle job;
        synchronized (lock) {
            ExecutionId id = IdResolver.resolve(workSpec);
            workSpecsById.remove(id);
            job = trackedJobs.remove(id);
        }
        // Cancelled after leaving the lock, so the job's cancel handling never runs while lock is
        // held.
        if (job != null) job.cancel(null);
    }
}
