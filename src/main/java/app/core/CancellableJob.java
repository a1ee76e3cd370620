/*
 * Contract for a context element that can be cancelled with a cause and asked whether it was
 * cancelled.
 */
package app.core;

import java.util.concurrent.CancellationException;

public interface CancellableJob extends ContextElement {
    void cancel(CancellationException cancellationException);

    boolean isCancelled();
}
