package app.core;

import com.du.dtc.bike.activity.HistoryActivity;
import com.du.dtc.bike.db.BikeDatabase;
import com.du.dtc.bike.db.BikeLogEntity;

import java.util.List;

/**
 * Reads the logs of [start, end] off the UI thread and hands them to HistoryChartTask on it.
 */
public final class HistoryLoadTask implements Runnable {
    public final HistoryActivity activity;
    public final long start;
    public final long end;

    public HistoryLoadTask(HistoryActivity activity, long start, long end) {
        this.activity = activity;
        this.start = start;
        this.end = end;
    }

    @Override
    public final void run() {
        HistoryActivity activity = this.activity;
        List<BikeLogEntity> logs = BikeDatabase.getInstance(activity).bikeLogDao().getLogsByTimeRange(start, end);
        activity.runOnUiThread(new HistoryChartTask(activity, activity.pendingReload, logs));
    }
}
