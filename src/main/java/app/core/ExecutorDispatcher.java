/*
 * Hands each dispatched block straight to the wrapped executor and ignores the context, so the
 * executor alone picks the thread and the order.
 */
package app.core;

import java.util.concurrent.Executor;

/** Dispatches coroutine blocks to an executor. */
public final class ExecutorDispatcher extends Dispatcher {
    public final Executor executor;

    public ExecutorDispatcher(Executor executor) {
        this.executor = executor;
    }

    @Override
    public void dispatch(ExecutionContext context, Runnable block) {
        executor.execute(block);
    }
}
