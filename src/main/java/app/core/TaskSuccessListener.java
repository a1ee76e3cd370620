package app.core;

/** Told the result of a task that succeeded. */
public interface TaskSuccessListener {
    void onResult(Object result);
}
