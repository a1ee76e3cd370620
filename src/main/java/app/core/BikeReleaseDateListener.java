/*
 * Handles a date picked in VehicleConfigActivity's release-date dialog. It moves the shared
 * Calendar to the start of that day and stores its milliseconds in BikeHelper.lastSeenTimestamp
 * and in the BikeFreqPrefs preferences under bikeReleaseDateMs. It then asks the activity to
 * refresh its release-date display.
 */
package app.core;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import com.du.dtc.bike.activity.VehicleConfigActivity;

import java.util.Calendar;

public final class BikeReleaseDateListener implements DatePickerDialog.OnDateSetListener {
    public final VehicleConfigActivity activity;
    public final Calendar calendar;

    public BikeReleaseDateListener(final VehicleConfigActivity activity, final Calendar calendar) {
        this.activity = activity;
        this.calendar = calendar;
    }

    @Override
    public final void onDateSet(final DatePicker datePicker, final int year, final int month, final int dayOfMonth) {
        final int unset = VehicleConfigActivity.STEP_UNSET;
        final VehicleConfigActivity activity = this.activity;
        final Calendar calendar2 = this.calendar;
        // Month is zero-based as DatePicker reports it. Hour, minute and second are zeroed, but
        // the Calendar's millisecond field keeps its old value.
        calendar2.set(year, month, dayOfMonth, 0, 0, 0);
        BikeHelper.lastSeenTimestamp = calendar2.getTimeInMillis();
        // The static field is updated before the asynchronous apply, so
        // updateReleaseDate sees the new value at once.
        activity.getSharedPreferences("BikeFreqPrefs", Context.MODE_PRIVATE).edit().putLong("bikeReleaseDateMs", BikeHelper.lastSeenTimestamp).apply();
        activity.updateReleaseDate();
    }
}
