package app.core;

/** Where a suspended computation goes on: resumed with a result or a Failure. */
public interface ContinuationHandle {
    ExecutionContext getContext();

    void resumeWith(Object result);
}
