// Stands in for WorkManager's SystemIdInfo (androidx.work.impl.model, not on the class path: the
// first commit's WorkManager copy uses R8-renamed members no released work-runtime has): the
// system job/alarm id given to one generation of a work spec.
package androidx.work.impl.model;

public final class SystemIdInfo {
    public final int generation;
    public final int systemId;
    public final String workSpecId;

    public SystemIdInfo(int generation, int systemId, String workSpecId) {
        this.generation = generation;
        this.systemId = systemId;
        this.workSpecId = workSpecId;
    }
}
