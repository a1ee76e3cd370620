package app.core;

/**
 * The outcome of an asynchronous call: a result or an exception once complete. Listeners
 * registered on channel are told when start() runs after completion.
 */
public class TaskHandle {
    public final Object lock = new Object();
    public final TaskChannel channel = new TaskChannel();
    public boolean complete;
    public Object result;
    public Object exception;

    public void setResult(Object result) {
        synchronized (lock) {
            this.result = result;
            complete = true;
        }
        start();
    }

    public void setException(Exception exception) {
        synchronized (lock) {
            this.exception = exception;
            complete = true;
        }
        start();
    }

    public boolean isSuccessful() {
        synchronized (lock) {
            return complete && exception == null;
        }
    }

    public Object getResult() {
        synchronized (lock) {
            if (!complete) throw new IllegalStateException("Task is not yet complete");
            if (exception != null) throw new RuntimeException((Exception) exception);
            return result;
        }
    }

    /** Tells the registered listeners, if the task is complete. */
    public void start() {
        synchronized (lock) {
            if (!complete) return;
        }
        channel.flush(this);
    }
}
