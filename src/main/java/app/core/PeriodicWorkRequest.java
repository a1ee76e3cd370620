/*
 * Holds a periodic work request's id, spec and worker class. build passes the builder's own
 * objects, so builder and request share one WorkSpec.
 */
package app.core;

import androidx.work.Worker;
import androidx.work.impl.model.WorkSpec;

import java.util.UUID;

public final class PeriodicWorkRequest {
    public final UUID id;
    public final WorkSpec workSpec;
    public final Class<? extends Worker> workerClass;

    public PeriodicWorkRequest(UUID id, WorkSpec workSpec, Class<? extends Worker> workerClass) {
        this.id = id;
        this.workSpec = workSpec;
        this.workerClass = workerClass;
    }
}
