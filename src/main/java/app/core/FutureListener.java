package app.core;

import java.util.concurrent.Executor;

/** A listener of a FutureBase waiting in its list. */
public final class FutureListener {
    public final Runnable task;
    public final Executor executor;
    public FutureListener next;

    public FutureListener(Runnable task, Executor executor) {
        this.task = task;
        this.executor = executor;
    }
}
