/*
 * Serves two roles chosen by constructor; each leaves the other role's fields null and the first
 * sets kind to -1. onChanged searches the dialog's view tree for its ListView and checks the row
 * matching the observed value. onTimeSet writes into a one-element holder shared with
 * QuietHourCallback, so running the summary afterwards shows the new time.
 */
package app.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.lifecycle.Observer;

import com.du.dtc.bike.activity.AdvancedActivity;

/**
 * Two jobs. Built with (activity, values, dialog): observes the bike's distance limit and checks
 * the matching row of the distance-limit dialog. Built with (minutes, button, summary, kind):
 * receives a picked quiet-hour time, stores it in the shared holder and refreshes the button and
 * the summary.
 */
public final class QuietHourTimeListener implements Observer<Object> {
    public final AdvancedActivity activity;
    public final int[] values;
    public final ConnectionDialog dialog;
    public final Button button;
    public final QuietHourCallback summary;
    public final int kind;

    public QuietHourTimeListener(AdvancedActivity activity, int[] values, ConnectionDialog dialog) {
        this.activity = activity;
        this.values = values;
        this.dialog = dialog;
        this.button = null;
        this.summary = null;
        this.kind = -1;
    }

    public QuietHourTimeListener(int[] minutes, Button button, QuietHourCallback summary, int kind) {
        this.activity = null;
        this.values = minutes;
        this.dialog = null;
        this.button = button;
        this.summary = summary;
        this.kind = kind;
    }

    @Override
    public void onChanged(Object value) {
        // Non-integer values are ignored, as is any call on a listener built for the time picker,
        // whose dialog is null.
        if (!(value instanceof Integer) || dialog == null) return;
        // A dialog with no window gives a null root, for which findList returns null.
        ListView list = findList(dialog.getWindow() != null ? dialog.getWindow().getDecorView() : null);
        if (list == null) return;
        for (int i = 0; i < values.length; i++) {
            // Only the first matching row is checked; with no match the list is left unchanged.
            if (values[i] == (Integer) value) {
                list.setItemChecked(i, true);
                return;
            }
        }
    }

    public void onTimeSet(int hour, int minute) {
        // Minutes since midnight, e.g. 22:30 gives 22*60+30 = 1350.
        values[0] = hour * 60 + minute;
        if (button != null) button.setText(BikeHelper.formatMinutes(values[0]));
        if (summary != null) summary.run();
    }

    /**
     * Depth-first: returns the view itself if it is a ListView, else the first one among its
     * descendants in child order.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
