/*
 * Handles the date chosen in a DatePickerDialog for one of two screens, picked by kind. Kind 0
 * treats the owner as HealthActivity: it stores the chosen day as the release date in memory and
 * in preferences, then reruns the analysis. Any other kind treats the owner as HistoryActivity,
 * selects the whole chosen day and reloads the history.
 */
package app.core;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import com.du.dtc.bike.activity.HealthActivity;
import com.du.dtc.bike.activity.HistoryActivity;

import java.util.Calendar;

public final class DatePickedListener implements DatePickerDialog.OnDateSetListener {

    public final BaseActivity owner;
    public final int kind;

    public DatePickedListener(BaseActivity owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        BaseActivity owner = this.owner;
        switch (this.kind) {
            case 0: {
                TripData healthReport = HealthActivity.cachedReport;
                HealthActivity activity = (HealthActivity) owner;
                activity.getClass();
                Calendar cal = Calendar.getInstance();
                // Month is zero-based, as the picker supplies it. Seconds are zeroed, but
                // milliseconds keep the current value from getInstance, so the timestamp can be up
                // to 999 ms past midnight.
                cal.set(year, month, dayOfMonth, 0, 0, 0);
                long timeInMillis = cal.getTimeInMillis();
                BikeHelper.lastSeenTimestamp = timeInMillis;
                // Persisted as bikeReleaseDateMs so the choice outlasts the process; apply writes
                // asynchronously.
                activity.getSharedPreferences("BikeFreqPrefs", Context.MODE_PRIVATE).edit().putLong("bikeReleaseDateMs", timeInMillis).apply();
                activity.runAnalysis(timeInMillis);
                break;
            }
            default: {
                HistoryActivity activity = (HistoryActivity) owner;
                activity.selectedDate.set(year, month, dayOfMonth);
                // Resets the window to 00:00 to 23:59 so the whole chosen day is covered before
                // the labels and the data are refreshed.
                activity.startHour = 0;
                activity.startMinute = 0;
                activity.endHour = 23;
                activity.endMinute = 59;
                activity.pendingReload = false;
                activity.updateTimeLabels();
                activity.reloadHistory();
                break;
            }
        }
    }
}
