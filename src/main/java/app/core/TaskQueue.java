/*
 * Holds a lock object, an empty pending list and a running flag that starts false; the constructor
 * requires a non-null executor.
 */
package app.core;

import java.util.ArrayList;
import java.util.concurrent.Executor;

public final class TaskQueue {
    public final Object lock;
    public final ArrayList pending;
    public boolean running;

    public TaskQueue(Executor executor, Runnable reportFullyDrawn) {
        Checks.checkNotNullParameter(executor, "executor");
        this.lock = new Object();
        this.pending = new ArrayList();
    }
}
