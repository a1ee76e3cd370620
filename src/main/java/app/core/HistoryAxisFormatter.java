/*
 * Turns chart axis values into time labels for HistoryActivity. Each value is offset from the
 * activity's lastLoadTime and printed with one of three patterns chosen by its current rangeMode.
 * All patterns use the default locale captured at construction.
 */
package app.core;

import com.du.dtc.bike.activity.HistoryActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class HistoryAxisFormatter extends ChartLabelFormatter {
    public final HistoryActivity activity;
    public final SimpleDateFormat timeFormat;
    public final SimpleDateFormat dateTimeFormat;
    public final SimpleDateFormat dateFormat;

    public HistoryAxisFormatter(HistoryActivity historyActivity) {
        this.activity = historyActivity;
        this.timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        this.dateTimeFormat = new SimpleDateFormat("dd/MM HH:mm", Locale.getDefault());
        this.dateFormat = new SimpleDateFormat("dd/MM", Locale.getDefault());
    }

    /** Axis values are seconds after the activity's base time. */
    @Override
    public final String formatValue(float value) {
        HistoryActivity historyActivity = this.activity;
        // Example: value 90.5 adds 90500 ms to lastLoadTime. The product is computed in float
        // before the cast, so very large values lose millisecond precision.
        long time = historyActivity.lastLoadTime + ((long) (value * 1000.0f));
        int mode = historyActivity.rangeMode;
        // rangeMode 2 shows day, month and minutes, 3 shows only day and month, and any other mode
        // shows hours, minutes and seconds.
        if (mode == 2) {
            return this.dateTimeFormat.format(new Date(time));
        }
        if (mode == 3) {
            return this.dateFormat.format(new Date(time));
        }
        return this.timeFormat.format(new Date(time));
    }
}
