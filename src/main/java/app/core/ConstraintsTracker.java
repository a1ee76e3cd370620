package app.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.work.Constraints;
import androidx.work.impl.model.WorkSpec;

/** Tells whether the constraints of a work spec hold now, from the device state trackers. */
public final class ConstraintsTracker {
    public final BikeLogDaoImpl trackers;

    public ConstraintsTracker(BikeLogDaoImpl trackers) {
        this.trackers = trackers;
    }

    /** A spec without constraints always may run; one needing a network needs a connected one. */
    public boolean areAllConstraintsMet(WorkSpec workSpec) {
        if (!workSpec.hasConstraints()) return true;
        Context context = ((NetworkStateTracker) trackers.deleteAdapter).context;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return workSpec.j.a_3 == Constraints.NONE.a_3 || (info != null && info.isConnected());
    }
}
