package app.core;

/** Starts and stops runs of work in the processor. */
public final class WorkLauncher {
    public final WorkProcessor processor;

    public WorkLauncher(WorkProcessor processor) {
        this.processor = processor;
    }

    /** Stops the run of token for the reason given (3 is a timeout): its result is cancelled. */
    public void dispatch(AuthToken token, int reason) {
        FutureHolder holder;
        synchronized (processor.lock) {
            holder = processor.workers.remove(token.id.workSpecId);
        }
        if (holder != null) holder.resultFuture.cancel(true);
    }
}
