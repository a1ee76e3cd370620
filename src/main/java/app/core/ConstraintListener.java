package app.core;

import androidx.work.impl.model.WorkSpec;

/** Told whether the constraints of a work spec hold. */
public interface ConstraintListener {
    void onConstraintsStateChanged(WorkSpec workSpec, boolean met);
}
