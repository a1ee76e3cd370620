package app.core;

import java.util.concurrent.Executor;

/**
 * A listener of a TaskHandle and the executor it runs on: a TaskSuccessListener hears of success,
 * an UpdateCheckListener of failure. entry is the registry entry this holder removes.
 */
public final class ListenerHolder {
    public final Object lock = new Object();
    public final Executor executor;
    public Object listener;
    public final boolean onFailure;
    public Object entry;

    public ListenerHolder(Executor executor, TaskSuccessListener listener) {
        this.executor = executor;
        this.listener = listener;
        this.onFailure = false;
    }

    public ListenerHolder(Executor executor, UpdateCheckListener listener) {
        this.executor = executor;
        this.listener = listener;
        this.onFailure = true;
    }

    /** Passes the completed task to the listener on its executor, if it is interested. */
    public void onComplete(TaskHandle task) {
        if (onFailure == task.isSuccessful()) return;
        executor.execute(new TaskRunnable3(this, onFailure ? 14 : 15, task));
    }
}
