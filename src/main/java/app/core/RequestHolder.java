/*
 * Holds what moving an expedited work to the foreground needs: the context, its spec, the worker
 * and the updater that performs the move, plus the future reporting completion.
 */
package app.core;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.impl.model.WorkSpec;

/** Moves an expedited work into the foreground before it runs; future completes when done. */
public final class RequestHolder {
    public static final String TAG = Logger.tagWithPrefix("WorkForegroundRunnable");
    /**
     * Created per holder rather than passed in, so each holder owns the future its caller waits
     * on.
     */
    public final ResultFuture future = new ResultFuture();
    public final Context context;
    public final WorkSpec workSpec;
    public final Worker worker;
    public final ForegroundStateUpdater foregroundUpdater;

    public RequestHolder(Context context, WorkSpec workSpec, Worker worker, ForegroundStateUpdater foregroundUpdater) {
        this.context = context;
        this.workSpec = workSpec;
        this.worker = worker;
        this.foregroundUpdater = foregroundUpdater;
    }
}
