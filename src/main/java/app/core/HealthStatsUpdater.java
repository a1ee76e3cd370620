/*
 * Shows three all-time maxima from the stored logs, and nothing else. The constructor takes the
 * maxima and reduces the log list to one yes/no flag. run() then either fills all three TextViews
 * or puts "--" in all three. When there are no logs, the maxima passed in are ignored.
 */
package app.core;

import com.du.dtc.bike.activity.HealthActivity;

import java.util.List;
import java.util.Locale;

/**
 * Shows the all-time maxima of the stored logs on HealthActivity (runs on the UI thread).
 */
public final class HealthStatsUpdater implements Runnable {
    public final HealthActivity activity;
    public final boolean hasLogs;
    public final int maxSpeed;
    public final float maxDischarge;
    public final float maxCharge;

    public HealthStatsUpdater(HealthActivity activity, List logs, int maxSpeed, float maxDischarge, float maxCharge) {
        this.activity = activity;
        // Only whether the list has entries is kept, not the list itself, so later changes to it
        // do not affect run().
        this.hasLogs = logs != null && !logs.isEmpty();
        this.maxSpeed = maxSpeed;
        this.maxDischarge = maxDischarge;
        this.maxCharge = maxCharge;
    }

    @Override
    public final void run() {
        HealthActivity activity = this.activity;
        if (!hasLogs) {
            activity.maxSpeedText.setText("--");
            activity.maxDischargeText.setText("--");
            activity.maxChargeText.setText("--");
            return;
        }
        // Digits are formatted in the device locale, so maxSpeed 35 shows "35 km/h" and maxCharge
        // 12.34 shows "12.3 A", or "12,3 A" in a comma-decimal locale.
        activity.maxSpeedText.setText(String.format(Locale.getDefault(), "%d km/h", maxSpeed));
        // Discharge currents are negative in the logs; the magnitude is shown.
        activity.maxDischargeText.setText(String.format(Locale.getDefault(), "%.1f A", Math.abs(maxDischarge)));
        activity.maxChargeText.setText(String.format(Locale.getDefault(), "%.1f A", maxCharge));
    }
}
