/*
 * Creates threads for submitted work, naming each with a prefix chosen by daemon and a shared
 * counter.
 */
package app.core;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class WorkThreadFactory implements ThreadFactory {
    public final AtomicInteger counter;
    public final boolean daemon;

    public WorkThreadFactory(boolean daemon) {
        this.daemon = daemon;
        this.counter = new AtomicInteger(0);
    }

    @Override // java.util.concurrent.ThreadFactory
    public final Thread newThread(Runnable runnable) {
        Checks.checkNotNull(runnable, "runnable");

        // The counter starts at 0 and incrementAndGet is atomic, so names are unique even under
        // concurrent calls. True gives WM.task-1, WM.task-2 and so on; false gives
        // androidx.work-1.
        return new Thread(runnable, (this.daemon ?
                "WM.task-" : "androidx.work-")
                + this.counter.incrementAndGet());
    }
}
