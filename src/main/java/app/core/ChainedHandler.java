/*
 * Runs an array of interceptors as a single interceptor. intercept builds a ChainExecutor over the
 * array with a ChainState and a FallbackHandler, and runs it inside a CallScope tied to the
 * caller's continuation. It returns either the suspension marker or the unit value.
 */
package app.core;

public final class ChainedHandler implements Interceptor {
    public final Interceptor[] interceptors;

    public ChainedHandler(final Interceptor[] interceptors) {
        this.interceptors = interceptors;
    }

    @Override
    public final Object intercept(final Request request, final SuspendCallback continuation) {
        final Interceptor[] interceptors = this.interceptors;
        final ChainExecutor executor = new ChainExecutor(interceptors, new ChainState(3, interceptors), new FallbackHandler(3, null), request, null);
        final CallScope scope = new CallScope(continuation, continuation.getContext());
        Object result = SuspendRunner.runInScope(scope, scope, executor);
        final SuspendState suspended = SuspendState.COROUTINE_SUSPENDED;
        final UnitValue done = UnitValue.INSTANCE;
        // Anything but the suspension marker means the chain completed.
        if (result != suspended) {
            result = done;
        }
        // After the reassignment above, result is either the marker or done. The marker is passed
        // through, and anything else yields done.
        if (result == suspended) {
            return result;
        }
        return done;
    }
}
