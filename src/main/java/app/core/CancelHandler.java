package app.core;

/** Releases a resumed value whose coroutine was cancelled before it could use it. */
public interface CancelHandler {
    void invoke(Throwable cause);
}
