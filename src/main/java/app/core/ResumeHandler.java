/*
 * Completion handler that passes the Throwable it receives to the held continuation's fail.
 */
package app.core;

public final class ResumeHandler extends CompletionNode {
    public final ContinuationHandle continuation;

    public ResumeHandler(ContinuationHandle cont) {
        this.continuation = cont;
    }

    @Override // app.core.CompletionNode
    public final void onException(Throwable th) {
        this.continuation.fail(th);
    }

    @Override
    public final Object invoke(Object obj) {
        onException((Throwable) obj);
        // Returns UnitValue.INSTANCE as its result.
        return UnitValue.INSTANCE;
    }
}
