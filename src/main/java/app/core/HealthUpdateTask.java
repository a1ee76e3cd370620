/*
 * Carries a current and max count to HealthActivity; run computes (int)(current / max * 100) in
 * float, for example 3 of 12 gives 25, and writes it with both counts into the activity's text and
 * bar. It writes views directly, so it must run on the main thread.
 */
package app.core;

import com.du.dtc.bike.R;
import com.du.dtc.bike.activity.HealthActivity;

/**
 * Updates the health analysis progress text and bar.
 */
public final class HealthUpdateTask implements Runnable {
    public final int current;
    public final ActivityRef activity;
    public final int max;

    public HealthUpdateTask(ActivityRef holder, int current, int max) {
        this.activity = holder;
        this.current = current;
        this.max = max;
    }

    @Override
    public final void run() {
        int current = this.current;
        int max = this.max;
        HealthActivity activity = (HealthActivity) this.activity.target;
        activity.analysisStatusText.setText(activity.getString(R.string.health_analysis_reading, current, max));
        activity.analysisProgressBar.setProgress((int) ((float) current / max * 100.0f));
    }
}
