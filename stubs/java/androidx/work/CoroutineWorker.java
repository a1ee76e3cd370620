// Stands in for WorkManager's CoroutineWorker (androidx.work; the first commit reaches it through
// the R8-renamed members f (its job) and g (its result future)).
package androidx.work;

import android.content.Context;

import app.core.JobHandle;
import app.core.ResultFuture;

public abstract class CoroutineWorker extends Worker {
    /** The job running the work; cancelled when g is. */
    public final JobHandle f = new JobHandle();
    /** The result of the work. */
    public final ResultFuture g = new ResultFuture();

    public CoroutineWorker(Context context, WorkerParameters params) {
        super(context, params);
    }
}
