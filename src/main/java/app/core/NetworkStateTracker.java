/*
 * Keeps the context and the task executor passed to it as final fields, and has no methods of its
 * own.
 */
package app.core;

import android.content.Context;

/** Watches the network state for work constraints. */
public final class NetworkStateTracker {
    public final Context context;
    public final BikeLogDaoImpl taskExecutor;

    public NetworkStateTracker(Context context, BikeLogDaoImpl taskExecutor) {
        this.context = context;
        this.taskExecutor = taskExecutor;
    }
}
