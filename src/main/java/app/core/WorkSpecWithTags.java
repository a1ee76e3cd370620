/*
 * Work request type that passes its UUID, WorkSpec and tag set straight to the base class.
 */
package app.core;

import androidx.work.impl.model.WorkSpec;

import java.util.Set;
import java.util.UUID;

public final class WorkSpecWithTags extends BaseWorkRequest {
    public WorkSpecWithTags(UUID id, WorkSpec workSpec, Set set) {
        super(id, workSpec, set);
    }
}
