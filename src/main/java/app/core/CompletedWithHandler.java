package app.core;

/** A resume value together with the handler to run if the coroutine is cancelled first. */
public final class CompletedWithHandler {
    public final Object result;
    public final CancelHandler handler;

    public CompletedWithHandler(Object result, CancelHandler handler) {
        this.result = result;
        this.handler = handler;
    }
}
