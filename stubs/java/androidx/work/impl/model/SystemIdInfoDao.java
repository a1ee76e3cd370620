// Stands in for WorkManager's SystemIdInfoDao (androidx.work.impl.model, see SystemIdInfo): the
// table of system ids of work specs.
package androidx.work.impl.model;

import java.util.List;

import app.core.ExecutionId;

public interface SystemIdInfoDao {
    SystemIdInfo getSystemIdInfo(ExecutionId id);

    SystemIdInfo getSystemIdInfo(String workSpecId, int generation);

    List getWorkSpecIds();

    void insertSystemIdInfo(SystemIdInfo info);

    void removeSystemIdInfo(ExecutionId id);

    void removeSystemIdInfo(String workSpecId, int generation);

    void removeSystemIdInfo(String workSpecId);
}
