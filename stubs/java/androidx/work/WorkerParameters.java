// Stands in for androidx.work.WorkerParameters (work-runtime): callers read the R8-renamed fields
// a (id), b (input data) and c (background executor) that the released work-runtime does not have.
package androidx.work;

import java.util.UUID;
import java.util.concurrent.Executor;

public final class WorkerParameters {
    public final UUID a;
    public final Data b;
    public final Executor c;

    public WorkerParameters(UUID id, Data inputData, Executor backgroundExecutor) {
        this.a = id;
        this.b = inputData;
        this.c = backgroundExecutor;
    }
}
