/*
 * Every thread it makes gets the same name and minimum priority, so threads from one factory share
 * a name, and each is returned unstarted.
 */
package app.core;

import java.util.concurrent.ThreadFactory;

/** Makes low-priority threads with one name. */
public final class NamedThreadFactory implements ThreadFactory {
    public final String name;

    public NamedThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, name);
        thread.setPriority(Thread.MIN_PRIORITY);
        return thread;
    }
}
