package app.core;

/** Names one run of a work item: its spec id and the generation of that spec. */
public final class ExecutionId {
    public final String workSpecId;
    public final int generation;

    public ExecutionId(String key, int generation) {
        this.workSpecId = key;
        this.generation = generation;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ExecutionId && ((ExecutionId) o).workSpecId.equals(workSpecId) && ((ExecutionId) o).generation == generation;
    }

    @Override
    public int hashCode() {
        return workSpecId.hashCode() * 31 + generation;
    }
}
