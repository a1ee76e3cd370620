package app.core;

import android.content.Context;

/** Watches one device state for work constraints: kind 0 charging, 1 battery not low, 2 storage not low. */
public final class ConstraintTracker {
    public final Context context;
    public final BikeLogDaoImpl taskExecutor;
    public final int kind;

    public ConstraintTracker(Context context, BikeLogDaoImpl taskExecutor, int kind) {
        this.context = context;
        this.taskExecutor = taskExecutor;
        this.kind = kind;
    }
}
