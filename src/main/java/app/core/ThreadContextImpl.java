package app.core;

/** The event loop of one thread. */
public final class ThreadContextImpl extends EventLoop {
    public final Thread thread;

    public ThreadContextImpl(Thread thread) {
        this.thread = thread;
    }
}
