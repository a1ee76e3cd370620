/*
 * The empty execution context, shared through INSTANCE. It holds no elements, so get returns null,
 * minusKey returns the context itself, plus returns the given context unchanged, and fold returns
 * the initial value.
 */
package app.core;

import java.io.Serializable;

public final class EmptyContext implements ExecutionContext, Serializable {
    public static final EmptyContext INSTANCE = new EmptyContext();

    @Override
    public final ExecutionContext plus(ExecutionContext coroutineContext) {
        Checks.checkNotNullParameter(coroutineContext, "context");
        return coroutineContext;
    }

    @Override
    public final ExecutionContext minusKey(ContextKey key) {
        // A null key is rejected even though the key is otherwise ignored.
        Checks.checkNotNullParameter(key, "key");
        return this;
    }

    @Override
    public final ContextElement get(ContextKey key) {
        Checks.checkNotNullParameter(key, "key");
        return null;
    }

    @Override
    public final int hashCode() {
        return 0;
    }

    @Override
    public final Object fold(Object obj, FoldFunction function) {
        return obj;
    }

    @Override
    public final String toString() {
        return "EmptyCoroutineContext";
    }
}
