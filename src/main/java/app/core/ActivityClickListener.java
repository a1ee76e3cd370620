package app.core;

import android.view.View;

import com.du.dtc.bike.activity.HealthActivity;

/**
 * HealthActivity buttons: kind 0 refreshes the battery-health analysis, any other kind goes back.
 */
public final class ActivityClickListener implements View.OnClickListener {
    public final HealthActivity activity;
    public final int kind;

    public ActivityClickListener(HealthActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        HealthActivity activity = this.activity;
        switch (kind) {
            case 0:
                // Without a known start date the user picks one; the picker then runs the analysis.
                if (BikeHelper.lastSeenTimestamp == 0) {
                    activity.showDatePicker();
                } else {
                    activity.runAnalysis(BikeHelper.lastSeenTimestamp);
                }
                break;
            default:
                activity.finish();
                break;
        }
    }
}
