/*
 * Serves as the click listener for the four HistoryActivity controls. The same instance is also
 * the listener for the time picker it opens. Because of that, kind decides both which control was
 * tapped and which bound onTimeSet writes. The date is handled by a separate DatePickedListener.
 */
package app.core;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.view.View;
import android.widget.TimePicker;

import com.du.dtc.bike.activity.HistoryActivity;

import java.util.Calendar;

/**
 * HistoryActivity controls: kind 0 back, 1 pick the day, 2 pick the start time, 3 pick the end
 * time. Picked times are checked by validateTimeRange, which then reloads.
 */
public final class HistoryClickListener implements View.OnClickListener, TimePickerDialog.OnTimeSetListener {
    public final HistoryActivity activity;
    public final int kind;

    public HistoryClickListener(HistoryActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        HistoryActivity activity = this.activity;
        switch (kind) {
            case 0:
                activity.finish();
                break;
            case 1: {
                Calendar date = activity.selectedDate;
                DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickedListener(activity, 1),
                        date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
                // Dates after the current moment cannot be picked.
                dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                dialog.show();
                break;
            }
            default: {
                // An open bound starts the picker at 00:00 (start) or at the current time (end).
                Calendar now = Calendar.getInstance();
                // A null hour or minute means that bound is still open.
                Integer hour = kind == 2 ? activity.startHour : activity.endHour;
                Integer minute = kind == 2 ? activity.startMinute : activity.endMinute;
                // Hour and minute fall back independently. For example, kind 3 with endHour null
                // at 14:05 opens at 14:05, while kind 2 with startHour 8 and startMinute 30 opens
                // at 08:30.
                int h = hour != null ? hour : (kind == 2 ? 0 : now.get(Calendar.HOUR_OF_DAY));
                int m = minute != null ? minute : (kind == 2 ? 0 : now.get(Calendar.MINUTE));
                // true gives a 24-hour picker, matching the 0–23 hours stored in the bounds.
                new TimePickerDialog(activity, this, h, m, true).show();
                break;
            }
        }
    }

    @Override
    public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        HistoryActivity activity = this.activity;
        if (kind == 2) {
            activity.startHour = hourOfDay;
            activity.startMinute = minute;
        } else {
            activity.endHour = hourOfDay;
            activity.endMinute = minute;
        }
        // Called only after both hour and minute are stored, so the check sees a complete bound.
        activity.validateTimeRange();
    }
}
