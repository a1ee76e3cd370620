/*
 * Declares work scheduling: enqueue work specs, cancel by tag, report whether stopped.
 */
package app.core;

import androidx.work.impl.model.WorkSpec;

public interface WorkScheduler2 {
    public void cancelByTag(String tag);

    public void enqueue(WorkSpec... workSpecs);

    public boolean isStopped();
}
