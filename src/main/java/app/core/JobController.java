package app.core;

import java.util.concurrent.CancellationException;

/** A job that reports how it was cancelled and calls handlers when it completes. */
public interface JobController extends CancellableJob {
    CancellationException getCancellationException();

    CancelToken invokeOnCompletion(boolean onCancelling, boolean invokeImmediately, CompletionCallback handler);
}
