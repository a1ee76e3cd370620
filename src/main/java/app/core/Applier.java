package app.core;

public interface Applier {
    /**
     * Told that the work with this id finished; needsReschedule asks for it to run again.
     */
    void apply(ExecutionId id, boolean needsReschedule);
}
