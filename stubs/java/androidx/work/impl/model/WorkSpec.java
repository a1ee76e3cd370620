// Stands in for androidx.work.impl.model.WorkSpec (work-runtime): callers use the R8-renamed
// fields h (interval ms), i (flex ms) and j (constraints) that the released work-runtime lacks.
package androidx.work.impl.model;

import androidx.work.Constraints;

public final class WorkSpec {
    public final String id;
    public final String workerClassName;
    public long h;
    public long i;
    public Constraints j = Constraints.NONE;

    public WorkSpec(String id, String workerClassName) {
        this.id = id;
        this.workerClassName = workerClassName;
    }

    public final boolean hasConstraints() {
        return j.a_3 != Constraints.NONE.a_3;
    }
}
