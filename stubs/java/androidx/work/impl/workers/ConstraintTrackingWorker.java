// Stands in for WorkManager's ConstraintTrackingWorker (androidx.work.impl.workers; the first
// commit reaches it through R8-renamed members g/h that no released work-runtime has): runs the
// worker named in its input data only while the work's constraints hold.
package androidx.work.impl.workers;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.impl.model.WorkSpec;

import app.core.ConstraintListener;
import app.core.ExecutableFuture;
import app.core.ResultFuture;
import app.core.TaskRunner;
import app.core.WorkResult;
import app.core.WorkResultType;

public class ConstraintTrackingWorker extends Worker implements ConstraintListener {
    public final ResultFuture future = new ResultFuture();
    public Worker delegate;
    /** Lock for h. */
    public final Object g = new Object();
    /** Set once the constraints stop holding. */
    public volatile boolean h;

    public ConstraintTrackingWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public ExecutableFuture startWork() {
        c.c.execute(new TaskRunner(13, this));
        return future;
    }

    @Override
    public WorkResult doWork() {
        try {
            return (WorkResult) startWork().get();
        } catch (Exception e) {
            return new WorkResult(WorkResultType.FAILURE);
        }
    }

    @Override
    public void onConstraintsStateChanged(WorkSpec workSpec, boolean met) {
        if (met) return;
        synchronized (g) {
            h = true;
        }
    }
}
