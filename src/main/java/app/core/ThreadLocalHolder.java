/*
 * Gives each thread one EventLoop, created lazily as a ThreadContextImpl around that thread and
 * cached per thread.
 */
package app.core;

public abstract class ThreadLocalHolder {
    public static final ThreadLocal<EventLoop> threadLocal = new ThreadLocal<>();

    public static EventLoop current() {
        EventLoop eventLoop = threadLocal.get();
        if (eventLoop == null) {
            eventLoop = new ThreadContextImpl(Thread.currentThread());
            threadLocal.set(eventLoop);
        }
        return eventLoop;
    }
}
