/*
 * Cancellation exception offered as a shared instance with an empty stack trace. getInstance
 * returns that shared instance unless stack-trace capture is enabled, which saves an allocation
 * and trace filling on each cancellation.
 */
package app.core;

public final class PreallocatedCancellationException extends ReusableException {
    public static final PreallocatedCancellationException PREALLOCATED = new PreallocatedCancellationException();

    static {
        PREALLOCATED.setStackTrace(ReusableException.EMPTY_STACK_TRACE);
    }

    public PreallocatedCancellationException() {
    }

    public PreallocatedCancellationException(Throwable th) {
        super(th);
    }

    // Creates a fresh instance only when stack traces are being captured.
    public static PreallocatedCancellationException getInstance() {
        return ReusableException.captureStackTrace ? new PreallocatedCancellationException() : PREALLOCATED;
    }
}
