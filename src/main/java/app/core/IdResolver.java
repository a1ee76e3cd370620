package app.core;

import androidx.work.impl.model.WorkSpec;

/** The execution id of a work spec. */
public final class IdResolver {
    public static ExecutionId resolve(WorkSpec spec) {
        return new ExecutionId(spec.id, 0);
    }
}
