/*
 * A linked chain of context elements: get and minusKey check the newest element first and then
 * recurse into left, while fold visits left first, so elements are combined oldest to newest.
 */
package app.core;

/** A context of several elements: the ones in left plus element. */
public final class CombinedContext implements ExecutionContext {
    public final ExecutionContext left;
    public final ContextElement element;

    public CombinedContext(ExecutionContext left, ContextElement element) {
        this.left = left;
        this.element = element;
    }

    @Override
    public ContextElement get(ContextKey key) {
        return element.getKey() == key ? element : left.get(key);
    }

    @Override
    public Object fold(Object initial, FoldFunction operation) {
        return operation.invoke(left.fold(initial, operation), element);
    }

    @Override
    public ExecutionContext minusKey(ContextKey key) {
        if (element.getKey() == key) return left;
        ExecutionContext rest = left.minusKey(key);
        // If nothing was removed, the same instance is returned; if only element remains, it
        // stands alone instead of being wrapped around the empty context.
        return rest == left ? this : rest == EmptyContext.INSTANCE ? element : new CombinedContext(rest, element);
    }
}
