package app.core;

/** A coroutine state that ended with an exception; handled tells whether it was reported. */
public final class FailedResult {
    public final Throwable cause;
    public boolean handled;

    public FailedResult(Throwable cause, boolean handled) {
        this.cause = cause;
        this.handled = handled;
    }

    @Override
    public String toString() {
        return "CompletedExceptionally[" + cause + "]";
    }
}
