/*
 * Builds a periodic work request. The constructor draws a random id and creates a WorkSpec keyed
 * by that id's text and the worker's class name. build then wraps that same id, spec and class.
 */
package app.core;

import androidx.work.Worker;
import androidx.work.impl.model.WorkSpec;

import java.util.UUID;

/** PeriodicWorkRequest.Builder: the caller fills workSpec.h (interval) and workSpec.i (flex). */
public final class PeriodicWorkBuilder {
    public final UUID id;
    public final WorkSpec workSpec;
    public final Class<? extends Worker> workerClass;

    public PeriodicWorkBuilder(int kind, Class<? extends Worker> workerClass) {
        this.id = UUID.randomUUID();
        this.workerClass = workerClass;
        // The spec gets the id as text, so the built request's id and its spec's id always match.
        this.workSpec = new WorkSpec(id.toString(), workerClass.getName());
    }

    public PeriodicWorkRequest build() {
        return new PeriodicWorkRequest(id, workSpec, workerClass);
    }
}
