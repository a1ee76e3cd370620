/*
 * Handles the date picked in the maintenance dialog. It stores that date's start in a shared
 * static and in prefs, then shows it in the given view.
 */
package app.core;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TextView;

import com.du.dtc.bike.activity.AdvancedActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Stores the bike's release date picked in the maintenance dialog and shows it as dd/MM/yyyy. */
public final class AdvancedDateSetListener implements DatePickerDialog.OnDateSetListener {
    public final AdvancedActivity activity;
    public final Calendar calendar;
    public final TextView dateView;

    public AdvancedDateSetListener(AdvancedActivity activity, Calendar calendar, TextView dateView) {
        this.activity = activity;
        this.calendar = calendar;
        this.dateView = dateView;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The time of day is set to 00:00:00, but the milliseconds keep whatever the calendar
        // already held. The month is 0-based, as both DatePicker and Calendar use it.
        calendar.set(year, month, dayOfMonth, 0, 0, 0);
        // This shared static is what ActivityClickListener kind 0 reads to skip its own date
        // picker.
        BikeHelper.lastSeenTimestamp = calendar.getTimeInMillis();
        activity.getSharedPreferences("BikeFreqPrefs", Context.MODE_PRIVATE).edit()
                .putLong("bikeReleaseDateMs", BikeHelper.lastSeenTimestamp).apply();
        // The view is formatted from the same value that was just saved, using the default locale.
        dateView.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(BikeHelper.lastSeenTimestamp));
    }
}
