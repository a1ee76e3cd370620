package app.core;

/** Outcome of one Worker.doWork() run (ListenableWorker.Result). */
public final class WorkResult {
    public final WorkResultType type;

    public WorkResult(WorkResultType type) {
        this.type = type;
    }
}
