/*
 * Wraps the non-null Throwable of a failed future; FAILED is one shared instance with a generic
 * cause.
 */
package app.core;

public final class FailedFuture {
    public static final FailedFuture FAILED = new FailedFuture(new Throwable("Failure occurred while trying to finish a future."));
    public final Throwable cause;

    public FailedFuture(Throwable cause) {
        // null check
        cause.getClass();
        this.cause = cause;
    }
}
