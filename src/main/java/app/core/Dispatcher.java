package app.core;

/** Runs the blocks of coroutines on some thread or pool. */
public abstract class Dispatcher implements ContextElement {
    public static final ContextKey KEY = new ContextKey() {
    };

    public abstract void dispatch(ExecutionContext context, Runnable block);

    public void dispatchYield(ExecutionContext context, Runnable block) {
        dispatch(context, block);
    }

    /** True when a resume must go through dispatch instead of running in the caller's thread. */
    public boolean isDispatchNeeded() {
        return true;
    }

    @Override
    public ContextKey getKey() {
        return KEY;
    }
}
