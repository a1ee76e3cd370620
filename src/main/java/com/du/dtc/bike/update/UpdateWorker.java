/*
 * Background WorkManager job that asks an UpdateManager from UpdateManagerFactory for update info
 * when the device has a network connection. It attaches two listeners to the returned PendingTask:
 * first an UpdateCheckerCallback wrapping an UpdateChecker, then an UpdateResultListener. Each
 * goes into the task's ListenerQueue on the default executor, followed by a notifyListeners call.
 * The job returns an empty WorkResult once both are registered.
 */
package com.du.dtc.bike.update;

import common.CallbackExecutor;
import common.CallbackExecutors;
import common.ListenerEntry;
import common.ListenerQueue;
import common.NetworkUtils;
import common.PendingTask;
import common.TaskListener;
import common.UpdateChecker;
import common.UpdateCheckerCallback;
import common.UpdateManager;
import common.UpdateManagerFactory;
import common.UpdateResultListener;
import common.WorkData;
import common.WorkResult;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class UpdateWorker extends Worker {

    public UpdateWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public final WorkResult doWork() {
        Context ctx = this.b;
        // Offline, it returns the same empty result as a completed run and never creates the
        // manager.
        if (!NetworkUtils.isConnected(ctx)) return new WorkResult(WorkData.EMPTY);
        // Any Throwable, Errors included, ends here and is rethrown so the run is marked as
        // failed.
        try {
            UpdateManager manager = UpdateManagerFactory.create(ctx);
            UpdateChecker checker = new UpdateChecker(ctx);
            PendingTask task = manager.requestUpdateInfo();
            UpdateCheckerCallback checkerCallback = new UpdateCheckerCallback(checker, 2);
            // The task's listeners field is cast to ListenerQueue. Any other type throws
            // ClassCastException, which the catch below wraps.
            ListenerQueue listeners = (ListenerQueue) task.listeners;
            CallbackExecutor executor = CallbackExecutors.DEFAULT;
            // Register both listeners on the same executor, notifying after each
            listeners.add(new ListenerEntry(executor, (TaskListener) checkerCallback));
            task.notifyListeners();
            UpdateResultListener resultListener = new UpdateResultListener();
            listeners.add(new ListenerEntry(executor, resultListener));
            task.notifyListeners();
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
        return new WorkResult(WorkData.EMPTY);
    }
}
