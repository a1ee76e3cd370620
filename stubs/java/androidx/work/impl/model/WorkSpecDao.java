// Stands in for WorkManager's WorkSpecDao (androidx.work.impl.model, see WorkSpec): finds work
// specs by id.
package androidx.work.impl.model;

public interface WorkSpecDao {
    WorkSpec getWorkSpec(String id);
}
