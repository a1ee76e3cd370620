package app.core;

import androidx.work.Worker;
import androidx.work.impl.model.WorkSpec;

/**
 * One run of a work spec: the worker, the future of its result, and future, which completes with
 * whether the work must be rescheduled once the run has finished.
 */
public final class FutureHolder {
    public static final String TAG = Logger.tagWithPrefix("WorkerWrapper");
    public final WorkSpec workSpec;
    public final Worker worker;
    public final ResultFuture resultFuture = new ResultFuture();
    public final ResultFuture future = new ResultFuture();
    public WorkResult result;

    public FutureHolder(WorkSpec workSpec, Worker worker) {
        this.workSpec = workSpec;
        this.worker = worker;
    }

    /** The run is over: a RETRY result asks for the work to run again. */
    public void complete() {
        future.set(result != null && result.type == WorkResultType.RETRY);
    }
}
