/*
 * Holds whether a cancellation is in progress together with an optional cause, plus two shared
 * instances for the plain cancelled and not-cancelled states.
 */
package app.core;

import java.util.concurrent.CancellationException;

public final class CancelState {
    public final boolean cancelling;
    public final Throwable cause;
    public static CancelState notCancelled;
    public static CancelState cancelled;

    static {
        // When Config.debug is true, both shared instances stay null.
        if (Config.debug) {
            notCancelled = null;
            cancelled = null;
        } else {
            notCancelled = new CancelState(false, null);
            cancelled = new CancelState(true, null);
        }
    }

    public CancelState(boolean cancelling, CancellationException cause) {
        this.cancelling = cancelling;
        this.cause = cause;
    }
}
