/*
 * Adapts TimePickerDialog's callback to a QuietHourTimeListener, passing on the hour (0 to 23) and
 * the minute and dropping the picker view.
 */
package app.core;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

/** Hands the time picked in a TimePickerDialog to a {@link QuietHourTimeListener}. */
public final class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
    /**
     * onTimeSet does not read this; every kind forwards the time the same way.
     */
    public final int kind;
    public final QuietHourTimeListener listener;

    public TimeSetListener(int kind, QuietHourTimeListener listener) {
        this.kind = kind;
        this.listener = listener;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        listener.onTimeSet(hourOfDay, minute);
    }
}
