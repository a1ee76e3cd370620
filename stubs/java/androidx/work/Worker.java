// Stands in for androidx.work.Worker (work-runtime): the first commit reads R8-renamed members
// (b = application context, c = parameters) that the released work-runtime does not have.
package androidx.work;

import android.content.Context;

import app.core.ExecutableFuture;
import app.core.ResultFuture;
import app.core.TaskRunnable;
import app.core.TaskRunnable3;
import app.core.WorkResult;

public abstract class Worker {
    public final Context b;
    public final WorkerParameters c;

    public Worker(Context context, WorkerParameters workerParams) {
        this.b = context.getApplicationContext();
        this.c = workerParams;
    }

    public final Context getApplicationContext() {
        return b;
    }

    public abstract WorkResult doWork();

    /** The result of the run started by startWork (R8 name f). */
    public ResultFuture f;

    /** Runs doWork on the background executor; the future completes with its result. */
    public ExecutableFuture startWork() {
        f = new ResultFuture();
        c.c.execute(new TaskRunnable(16, this));
        return f;
    }

    /** The foreground info of an expedited run; a Worker gives none, so the future fails. */
    public ExecutableFuture getForegroundInfoAsync() {
        ResultFuture future = new ResultFuture();
        c.c.execute(new TaskRunnable3(this, 12, future));
        return future;
    }
}
