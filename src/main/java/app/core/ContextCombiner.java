package app.core;

/** Adds an element to a context, replacing any element with the same key. */
public final class ContextCombiner implements FoldFunction {
    public static final ContextCombiner INSTANCE = new ContextCombiner();

    @Override
    public Object invoke(Object accumulated, ContextElement element) {
        ExecutionContext rest = ((ExecutionContext) accumulated).minusKey(element.getKey());
        return rest == EmptyContext.INSTANCE ? element : new CombinedContext(rest, element);
    }
}
