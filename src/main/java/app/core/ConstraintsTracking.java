package app.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import androidx.work.impl.model.WorkSpec;

/** Starts watching the constraints of a work spec for a listener. */
public final class ConstraintsTracking {
    /**
     * Reports the current state of the constraints to listener, and again on each change of the
     * default network; the returned job ends the watching when cancelled.
     */
    public static JobHandle listen(ConstraintsTracker tracker, WorkSpec workSpec, Dispatcher dispatcher, ConstraintListener listener) {
        JobHandle job = new JobHandle();
        Runnable report = () -> {
            if (!job.isCancelled()) listener.onConstraintsStateChanged(workSpec, tracker.areAllConstraintsMet(workSpec));
        };
        dispatcher.dispatch(job, report);
        Context context = ((NetworkStateTracker) tracker.trackers.deleteAdapter).context;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                dispatcher.dispatch(job, report);
            }

            @Override
            public void onLost(Network network) {
                dispatcher.dispatch(job, report);
            }
        };
        manager.registerDefaultNetworkCallback(callback);
        job.invokeOnCompletion(false, true, cause -> manager.unregisterNetworkCallback(callback));
        return job;
    }
}
