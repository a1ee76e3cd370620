/*
 * Builds a future that is assigned once. complete is the only writer of value: it writes under the
 * monitor and only while value is still null, so the first of set, setException and cancel wins
 * and later calls return false. Listeners form a linked stack that complete detaches and then runs
 * outside the monitor, each on its own executor. Listeners added after completion run at once. get
 * waits on the monitor until complete's notifyAll, then report turns the stored state into a
 * result or an exception.
 */
package app.core;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A future completed once from outside. value is null while pending, then the result (NULL for a
 * null result), a FailedResult holding the exception, or a CancelState after cancel.
 */
public class FutureBase implements ExecutableFuture {
    /**
     * Stands in for a null result, because a null value means the future is still pending.
     */
    public static final Object NULL = new Object();
    public volatile Object value;
    public FutureListener listeners;

    protected boolean complete(Object newValue) {
        FutureListener list;
        synchronized (this) {
            if (value != null) return false;
            value = newValue;
            list = listeners;
            listeners = null;
            notifyAll();
        }
        // Runs after the monitor is released, so listener code never executes while it is held.
        // The list is newest-first, so listeners run in reverse order of registration.
        for (FutureListener l = list; l != null; l = l.next) l.executor.execute(l.task);
        return true;
    }

    public boolean set(Object result) {
        return complete(result == null ? NULL : result);
    }

    public boolean setException(Throwable exception) {
        return complete(new FailedResult(exception, false));
    }

    /** Completes this future the way future completes. */
    public boolean setFuture(ExecutableFuture future) {
        // Checked without the lock; if this future is completed some other way in the meantime,
        // the forwarded completion later returns false and changes nothing.
        if (value != null) return false;
        // The listener runs on whatever thread completes future. An ExecutionException is
        // unwrapped to its cause, and a cancellation cancels this future without interrupting.
        future.addListener(() -> {
            try {
                set(future.get());
            } catch (ExecutionException e) {
                setException(e.getCause());
            } catch (CancellationException e) {
                cancel(false);
            } catch (Throwable t) {
                setException(t);
            }
        }, Runnable::run);
        return true;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return complete(new CancelState(mayInterruptIfRunning, new CancellationException("Future.cancel() was called.")));
    }

    @Override
    public boolean isCancelled() {
        return value instanceof CancelState;
    }

    @Override
    public boolean isDone() {
        return value != null;
    }

    @Override
    public void addListener(Runnable listener, Executor executor) {
        synchronized (this) {
            if (value == null) {
                FutureListener entry = new FutureListener(listener, executor);
                entry.next = listeners;
                listeners = entry;
                return;
            }
        }
        executor.execute(listener);
    }

    @Override
    public Object get() throws InterruptedException, ExecutionException {
        synchronized (this) {
            while (value == null) wait();
        }
        return report(value);
    }

    @Override
    public Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        // The deadline is fixed once, and each wakeup recomputes what is left. For example, with a
        // 2 s timeout and a wakeup after 0.5 s with no value, the wait resumes for about 1.5 s.
        long deadline = System.nanoTime() + unit.toNanos(timeout);
        synchronized (this) {
            while (value == null) {
                long left = deadline - System.nanoTime();
                if (left <= 0) throw new TimeoutException();
                TimeUnit.NANOSECONDS.timedWait(this, left);
            }
        }
        return report(value);
    }

    private static Object report(Object v) throws ExecutionException {
        if (v instanceof CancelState) {
            CancellationException e = new CancellationException("Task was cancelled.");
            // The CancellationException stored by cancel becomes the cause of the one thrown to
            // the caller.
            e.initCause(((CancelState) v).cause);
            throw e;
        }
        // A failure is rethrown wrapped in ExecutionException, as callers of Future.get expect.
        if (v instanceof FailedResult) throw new ExecutionException(((FailedResult) v).cause);
        return v == NULL ? null : v;
    }
}
