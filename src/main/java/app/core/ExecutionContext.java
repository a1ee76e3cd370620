package app.core;

/** A coroutine context: a set of elements, each found by its key. */
public interface ExecutionContext {
    ContextElement get(ContextKey key);

    Object fold(Object initial, FoldFunction operation);

    ExecutionContext minusKey(ContextKey key);

    /** Declared for EmptyContext's override: BikeHelper.mergeContext(this, other). */
    default ExecutionContext plus(ExecutionContext other) {
        return BikeHelper.mergeContext(this, other);
    }
}
