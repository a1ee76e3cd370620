package app.core;

/** Holds the task to run once the next frame has been drawn. */
public final class DrawFrameExecutor {
    public Runnable pendingTask;
}
