/*
 * A job that can be cancelled at most once. Handlers added before cancellation run once, on the
 * thread that cancels. Handlers added afterwards run only if invokeImmediately is set.
 * onCancelling is never read.
 */
package app.core;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;

/** A job that can be cancelled once; completion handlers hear of the cancellation. */
public final class JobHandle implements JobController {
    private final ArrayList<CompletionCallback> handlers = new ArrayList<>();
    private CancellationException cause;

    @Override
    public ContextKey getKey() {
        return Logger.jobKey;
    }

    @Override
    public void cancel(CancellationException cancellationException) {
        ArrayList<CompletionCallback> toCall;
        synchronized (this) {
            // Later cancels return at once and keep the first cause.
            if (cause != null) return;
            cause = cancellationException != null ? cancellationException : new CancellationException("Job was cancelled");
            // The list is copied and cleared under the lock, and handlers run after the lock is
            // released. A handler that registers another one therefore goes straight to the
            // already-cancelled path.
            toCall = new ArrayList<>(handlers);
            handlers.clear();
        }
        for (CompletionCallback handler : toCall) handler.invoke(cause);
    }

    @Override
    public synchronized boolean isCancelled() {
        return cause != null;
    }

    @Override
    public synchronized CancellationException getCancellationException() {
        // While the job is active, each call builds a new exception.
        return cause != null ? cause : new CancellationException("Job is still active");
    }

    @Override
    public CancelToken invokeOnCompletion(boolean onCancelling, boolean invokeImmediately, CompletionCallback handler) {
        synchronized (this) {
            if (cause == null) {
                handlers.add(handler);
                // The token removes the handler. After cancellation has cleared the list, it
                // removes nothing.
                return () -> {
                    synchronized (JobHandle.this) {
                        handlers.remove(handler);
                    }
                };
            }
        }
        // Without invokeImmediately, a late handler is never called and gets a token that does
        // nothing.
        if (invokeImmediately) handler.invoke(cause);
        return () -> {
        };
    }
}
