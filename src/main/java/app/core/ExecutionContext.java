package app.core;

/** A coroutine context: a set of elements, each found by its key. */
public interface ExecutionContext {
    ContextElement get(ContextKey key);

    Object fold(Object initial, FoldFunction operation);

    ExecutionContext minusKey(ContextKey key);

    /** The elements of both contexts; those of other replace these under the same key. */
    default ExecutionContext plus(ExecutionContext other) {
        return other == EmptyContext.INSTANCE ? this : (ExecutionContext) other.fold(this, ContextCombiner.INSTANCE);
    }
}
