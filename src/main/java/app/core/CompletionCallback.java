package app.core;

/** Called when a job completes; cause is null on normal completion. */
public interface CompletionCallback {
    void invoke(Throwable cause);
}
