/*
 * Executor that runs submitted tasks one at a time on an underlying executor. execute wraps each
 * runnable, with a reference back to this executor, and queues it. If no task is active, it calls
 * runNext, which polls the head, records it as activeTask and hands it to the underlying executor.
 * While activeTask is non-null, further submissions only queue. Which constructor was used fixes
 * the mode: 0 for a DirectExecutor, 1 for an ExecutorService and 2 for a plain Executor, each with
 * its own wrapper type.
 */
package app.core;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class SerialExecutor implements Executor {
    public final Executor executor;
    /**
     * FIFO of wrapped tasks, shared by execute and runNext.
     */
    public final ArrayDeque queue;
    /**
     * Null means idle; execute starts a task only in that state.
     */
    public Runnable activeTask;
    public final Object lock;
    // Set by the constructor used; mode 1 polls the queue without taking the lock.
    public final int mode;

    /**
     * Only this constructor null-checks the executor; mode 2 also null-checks each command before
     * wrapping it.
     */
    public SerialExecutor(Executor executor) {
        this.mode = 2;
        Checks.checkNotNull(executor, "executor");
        this.executor = executor;
        this.queue = new ArrayDeque();
        this.lock = new Object();
    }

    public SerialExecutor(ExecutorService executorService) {
        this.mode = 1;
        this.executor = executorService;
        this.queue = new ArrayDeque();
        this.lock = new Object();
    }

    public SerialExecutor(DirectExecutor executor) {
        this.mode = 0;
        this.lock = new Object();
        this.queue = new ArrayDeque();
        this.executor = executor;
    }

    @Override // java.util.concurrent.Executor
    public final void execute(Runnable runnable) {
        switch (this.mode) {
            case 0:
                // Queuing and the idle check happen under one lock, so two concurrent submissions
                // cannot both see activeTask null and start two tasks.
                synchronized (this.lock) {
                    this.queue.add(new ActivityMessage(this, 2, runnable));
                    if (this.activeTask == null) {
                        runNext();
                    }
                }
                return;
            case 1:
                synchronized (this.lock) {
                    this.queue.add(new TaskRunnable3(this, runnable, 8, false));
                    if (this.activeTask == null) {
                        runNext();
                    }
                }
                return;
            default:
                Checks.checkNotNull(runnable, "command");
                synchronized (this.lock) {
                    this.queue.offer(new ActivityMessage(runnable, 25, this));
                    if (this.activeTask == null) {
                        runNext();
                    }
                }
                return;
        }
    }

    public final void runNext() {
        switch (this.mode) {
            case 0:
                // execute calls runNext while already holding the lock; synchronized is reentrant,
                // so this nested block does not deadlock.
                synchronized (this.lock) {
                    // poll returns null on an empty queue, which clears activeTask and marks the
                    // executor idle for the next execute.
                    Runnable runnable = (Runnable) this.queue.poll();
                    this.activeTask = runnable;
                    if (runnable != null) {
                        this.executor.execute(runnable);
                    }
                }
                return;
            case 1: {
                Runnable runnable2 = (Runnable) this.queue.poll();
                this.activeTask = runnable2;
                if (runnable2 != null) {
                    this.executor.execute(runnable2);
                }
                return;
            }
            default:
                synchronized (this.lock) {
                    Object obj = this.queue.poll();
                    this.activeTask = (Runnable) obj;
                    if (obj != null) {
                        this.executor.execute((Runnable) obj);
                    }
                }
                return;
        }
    }
}
