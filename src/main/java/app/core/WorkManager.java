/*
 * Schedules named periodic workers as Handler callbacks on the main looper, so the schedules last
 * only as long as the process. enqueueUniquePeriodicWork keeps one ScheduledWork per name. Each
 * ScheduledWork builds its worker by reflection, runs doWork synchronously, logs the result and
 * reposts itself.
 */
package app.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Runs unique periodic work on the main looper's clock: the first run comes after
 * (interval - flex), then one run every interval. The worker runs on the main thread.
 */
public final class WorkManager {
    public static WorkManager instance;

    public final Context context;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Map<String, ScheduledWork> uniqueWork = new HashMap<>();

    public WorkManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /** One WorkManager per application object. */
    public static synchronized WorkManager getInstance(Context context) {
        // A different application context gets a new instance. Work posted by the old instance
        // keeps running, because it sits on the main looper.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new WorkManager(context);
        }
        return instance;
    }

    public synchronized void enqueueUniquePeriodicWork(String name, int policy, PeriodicWorkRequest request) {
        ScheduledWork existing = uniqueWork.get(name);
        if (existing != null) {
            // KEEP leaves an existing schedule alone. Any other policy cancels the pending run
            // before the new work takes the name.
            if (policy == WorkContinuation.POLICY_KEEP) {
                return;
            }
            handler.removeCallbacks(existing);
        }
        ScheduledWork work = new ScheduledWork(request);
        uniqueWork.put(name, work);
        // The first delay is h minus i, clamped at 0 so a larger i runs at once. For example,
        // 900000 and 300000 give a first run after 600000 ms.
        handler.postDelayed(work, Math.max(0L, request.workSpec.h - request.workSpec.i));
    }

    public final class ScheduledWork implements Runnable {
        public final PeriodicWorkRequest request;

        ScheduledWork(PeriodicWorkRequest request) {
            this.request = request;
        }

        @Override
        public void run() {
            try {
                // A direct executor runs the worker's callbacks on the calling thread, which here
                // is the main thread.
                Executor direct = Runnable::run;
                WorkerParameters params = new WorkerParameters(request.id, Data.EMPTY, direct);
                // getConstructor finds only a public constructor taking (Context,
                // WorkerParameters). Without one, the exception lands in the catch and is logged.
                Worker worker = request.workerClass.getConstructor(Context.class, WorkerParameters.class).newInstance(context, params);
                WorkResult result = worker.doWork();
                Log.i("WM-WorkerWrapper", "Worker result " + (result == null ? null : result.type) + " for " + request.workSpec.workerClassName);
            } catch (Exception e) {
                Log.e("WM-WorkerWrapper", "Worker failed: " + request.workSpec.workerClassName, e);
            }
            // Reposted after every run, failed ones included, so the next run starts h ms after
            // this one ends. Reposting the same object lets removeCallbacks on replacement cancel
            // it.
            handler.postDelayed(this, request.workSpec.h);
        }
    }
}
