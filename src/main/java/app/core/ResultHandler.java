/*
 * Contract for a handler that may catch errors, transform values, create a result from an
 * execution context and target, report cancellation and dispatch completion.
 */
package app.core;

public interface ResultHandler {

    boolean handleError(Throwable error);

    Object transform(Object obj);

    Object create(ExecutionContext context, CallbackTarget target);

    boolean isCancelled();

    void dispatch(CompletionHandler handler);
}
