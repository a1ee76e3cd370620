package app.core;

/**
 * A continuation that resumes through its dispatcher: the result is kept in result and delegate is
 * resumed with it when the dispatcher runs this.
 */
public final class ResumableContinuation implements ContinuationHandle, Runnable {
    public final Dispatcher dispatcher;
    public final ContinuationHandle delegate;
    public Object result;
    public int resumeMode;
    public Object takenState;

    public ResumableContinuation(Dispatcher dispatcher, ContinuationHandle delegate) {
        this.dispatcher = dispatcher;
        this.delegate = delegate;
    }

    @Override
    public ExecutionContext getContext() {
        return delegate.getContext();
    }

    @Override
    public void resumeWith(Object result) {
        delegate.resumeWith(result);
    }

    public void resumeWithException(Throwable exception, Object unused) {
        delegate.resumeWith(BikeHelper.wrapFailure(exception));
    }

    /** A result completed with an onCancellation handler gets the handler run with the cause. */
    public void cancelCompletedResult(Object state, Throwable cause) {
        if (state instanceof CompletedWithHandler) ((CompletedWithHandler) state).handler.invoke(cause);
    }

    @Override
    public void run() {
        Object state = result;
        result = null;
        if (state instanceof FailedResult) delegate.resumeWith(BikeHelper.wrapFailure(((FailedResult) state).cause));
        else if (state instanceof CompletedWithHandler) delegate.resumeWith(((CompletedWithHandler) state).result);
        else delegate.resumeWith(state);
    }
}
