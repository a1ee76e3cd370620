package app.core;

/** A thread blocked in FutureBase.get, in the future's list of waiters. */
public final class FutureWaiter {
    public volatile Thread thread;
    public volatile FutureWaiter next;

    public FutureWaiter(Thread thread) {
        this.thread = thread;
    }
}
