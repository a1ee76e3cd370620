package app.core;

/** One step of folding a context: combines the value so far with the next element. */
public interface FoldFunction {
    Object invoke(Object accumulated, ContextElement element);
}
