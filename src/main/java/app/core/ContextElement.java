/*
 * A single element serves as a one-entry context, so a lone element and a CombinedContext can be
 * used the same way.
 */
package app.core;

/** A context holding one element; it is its own context. */
public interface ContextElement extends ExecutionContext {
    ContextKey getKey();

    @Override
    default ContextElement get(ContextKey key) {
        return getKey() == key ? this : null;
    }

    @Override
    default Object fold(Object initial, FoldFunction operation) {
        return operation.invoke(initial, this);
    }

    @Override
    default ExecutionContext minusKey(ContextKey key) {
        // Removing its own key leaves the empty context; any other key leaves it unchanged.
        return getKey() == key ? EmptyContext.INSTANCE : this;
    }
}
