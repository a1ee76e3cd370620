/*
 * Holds one eagerly created instance, which getInstance returns on every call.
 */
package app.core;

/** WorkManager's Logger singleton (Logger.get()). */
public final class WorkSpecCleanupTask {
    public static final WorkSpecCleanupTask INSTANCE = new WorkSpecCleanupTask();

    public static WorkSpecCleanupTask getInstance() {
        return INSTANCE;
    }
}
