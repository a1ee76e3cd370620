package app.core;

import java.util.ArrayDeque;

/**
 * The per-thread loop that runs unconfined resumes queued while another resume is running on the
 * same thread, so they run one after another instead of nesting.
 */
public abstract class EventLoop {
    public long useCount;
    public final ArrayDeque<ResumableContinuation> unconfinedQueue = new ArrayDeque<>();

    public boolean isUnconfinedLoopActive() {
        return useCount >= (1L << 32);
    }

    public void incrementUseCount(boolean unconfined) {
        useCount += unconfined ? (1L << 32) : 1L;
    }

    public void decrementUseCount() {
        useCount -= 1L << 32;
    }

    public void dispatchUnconfined(ResumableContinuation task) {
        unconfinedQueue.addLast(task);
    }

    /** Runs one queued task; false when the queue was empty. */
    public boolean processUnconfinedEvent() {
        ResumableContinuation task = unconfinedQueue.pollFirst();
        if (task == null) return false;
        task.run();
        return true;
    }
}
