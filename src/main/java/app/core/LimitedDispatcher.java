/*
 * Caps how many of its tasks run at once on an underlying dispatcher. dispatch and dispatchYield
 * queue the runnable first. If a worker slot can then be claimed, they take the next queued task
 * and hand it, wrapped in a TaskRunnable3, to the underlying dispatcher. runningWorkers counts the
 * claimed slots, and tryAcquireWorker and takeNextTask change it under lock so that a slot is
 * released only when the queue is seen empty.
 */
package app.core;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public final class LimitedDispatcher extends Dispatcher implements DelaySupport {
    public static final AtomicIntegerFieldUpdater RUNNING_WORKERS_UPDATER = AtomicIntegerFieldUpdater.newUpdater(LimitedDispatcher.class, "runningWorkers");
    public final Dispatcher dispatcher;
    public final int parallelism;
    public final LockFreeQueue queue;
    public final Object lock;
    /**
     * Number of claimed worker slots, from 0 up to parallelism; it is changed only through
     * RUNNING_WORKERS_UPDATER.
     */
    private volatile int runningWorkers;

    public LimitedDispatcher(Dispatcher dispatcher, int i) {
        this.dispatcher = dispatcher;
        this.parallelism = i;
        if ((dispatcher instanceof DelaySupport ? (DelaySupport) dispatcher : null) == null) {
            int i2 = 0;
        }
        this.queue = new LockFreeQueue();
        this.lock = new Object();
    }

    @Override
    public final void dispatch(ExecutionContext coroutineContext, Runnable runnable) {
        this.queue.addLast(runnable);
        // The unlocked read is a quick exit, and tryAcquireWorker checks again under the lock. For
        // example, with parallelism 2 and both slots taken, the runnable just stays queued.
        if (RUNNING_WORKERS_UPDATER.get(this) >= this.parallelism || !tryAcquireWorker()) {
            return;
        }
        Runnable takeNextTask = takeNextTask();
        // If the queue was already drained, takeNextTask has released the slot claimed above and
        // returns null.
        if (takeNextTask == null) {
            return;
        }
        this.dispatcher.dispatch(this, new TaskRunnable3(this, 6, takeNextTask));
    }

    @Override
    public final void dispatchYield(ExecutionContext coroutineContext, Runnable runnable) {
        this.queue.addLast(runnable);
        if (RUNNING_WORKERS_UPDATER.get(this) >= this.parallelism || !tryAcquireWorker()) {
            return;
        }
        Runnable takeNextTask = takeNextTask();
        if (takeNextTask == null) {
            return;
        }
        this.dispatcher.dispatchYield(this, new TaskRunnable3(this, 6, takeNextTask));
    }

    public final Runnable takeNextTask() {
        while (true) {
            Runnable runnable = (Runnable) this.queue.removeFirstOrNull();
            if (runnable != null) {
                return runnable;
            }
            // The slot is released and the queue checked under the same lock that tryAcquireWorker
            // uses. A task queued by a concurrent dispatch that failed to get a slot therefore
            // makes this loop reclaim the slot and try again, instead of being left behind.
            synchronized (this.lock) {
                RUNNING_WORKERS_UPDATER.decrementAndGet(this);
                if (this.queue.size() == 0) {
                    return null;
                }
                RUNNING_WORKERS_UPDATER.incrementAndGet(this);
            }
        }
    }

    public final boolean tryAcquireWorker() {
        synchronized (this.lock) {
            AtomicIntegerFieldUpdater atomicIntegerFieldUpdater = RUNNING_WORKERS_UPDATER;
            // Claims a slot only while fewer than parallelism slots are taken.
            if (atomicIntegerFieldUpdater.get(this) >= this.parallelism) {
                return false;
            }
            atomicIntegerFieldUpdater.incrementAndGet(this);
            return true;
        }
    }
}
