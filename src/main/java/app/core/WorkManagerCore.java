/*
 * Lazily builds one shared set of WorkManager internals per process from the application context.
 * The set is a WorkDatabase, a single-thread executor wrapped in BikeLogDaoImpl, a second
 * BikeLogDaoImpl built on that executor, and a WorkProcessor.
 */
package app.core;

import android.content.Context;

import androidx.work.impl.WorkDatabase;

import java.util.concurrent.Executors;

/** WorkManager's internals for one process: specs, task executor, trackers and processor. */
public final class WorkManagerCore {
    private static WorkManagerCore instance;
    public final WorkDatabase workDatabase = new WorkDatabase();
    public final BikeLogDaoImpl workTaskExecutor = new BikeLogDaoImpl(Executors.newSingleThreadExecutor());
    public final BikeLogDaoImpl trackers;
    public final WorkProcessor processor = new WorkProcessor();

    public WorkManagerCore(Context context) {
        trackers = new BikeLogDaoImpl(context, workTaskExecutor);
    }

    public static synchronized WorkManagerCore getInstance(Context context) {
        // The application context is passed so the singleton does not keep an activity alive.
        if (instance == null) instance = new WorkManagerCore(context.getApplicationContext());
        return instance;
    }
}
