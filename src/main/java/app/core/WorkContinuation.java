/*
 * Holds a unique-work name, a policy and periodic requests; enqueue hands each request to
 * WorkManager under that one name.
 */
package app.core;

import java.util.List;

/** Unique-work continuation; policy is ExistingPeriodicWorkPolicy ordinal + 1 (1 REPLACE, 2 KEEP). */
public final class WorkContinuation {
    public static final int POLICY_KEEP = 2;

    public final WorkManager workManager;
    public final String name;
    public final int policy;
    public final List<PeriodicWorkRequest> work;

    public WorkContinuation(WorkManager workManager, String name, int policy, List<PeriodicWorkRequest> work) {
        this.workManager = workManager;
        this.name = name;
        this.policy = policy;
        this.work = work;
    }

    public void enqueue() {
        // With POLICY_KEEP only the first request is scheduled, and none if the name is already
        // scheduled. With REPLACE each request replaces the one before, so the last wins.
        for (PeriodicWorkRequest request : work) {
            workManager.enqueueUniquePeriodicWork(name, policy, request);
        }
    }
}
