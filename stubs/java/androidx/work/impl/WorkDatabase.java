// Stands in for WorkManager's WorkDatabase (androidx.work.impl, not on the class path): here the
// work specs of the app's WorkManager copy, kept in memory by id.
package androidx.work.impl;

import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.model.WorkSpecDao;

import java.util.HashMap;

public class WorkDatabase {
    public final HashMap<String, WorkSpec> workSpecs = new HashMap<>();

    public WorkSpecDao workSpecDao() {
        return id -> {
            synchronized (workSpecs) {
                return workSpecs.get(id);
            }
        };
    }
}
