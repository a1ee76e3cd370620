/*
 * Turns a button tap into a time-picker dialog on the activity for the quiet-hour start or end,
 * and hands the picked time to a QuietHourTimeListener that shares this listener's hours array,
 * button and callback.
 */
package app.core;

import android.view.View;
import android.widget.Button;

import com.du.dtc.bike.R;
import com.du.dtc.bike.activity.AdvancedActivity;

/**
 * 静音时段按钮的点击监听：mode 为 0 时选择开始时间，否则选择结束时间。
 */
public final class QuietHourClickListener implements View.OnClickListener {
    public final int mode;
    public final AdvancedActivity activity;
    public final int[] hours;
    public final Button button;
    public final Runnable callback;

    public QuietHourClickListener(AdvancedActivity activity,
                                  int[] hours,
                                  Button button,
                                  Runnable callback,
                                  int mode) {
        this.mode = mode;
        this.activity = activity;
        this.hours = hours;
        this.button = button;
        // Always a QuietHourCallback; onClick casts it back before passing it on.
        this.callback = callback;
    }

    @Override
    public final void onClick(View v) {
        Button button = this.button;
        Runnable callback = this.callback;
        int[] hours = this.hours;
        AdvancedActivity advancedActivity = this.activity;

        // Mode 0 opens the picker titled for the start time and builds the time listener with flag
        // 1. Every other mode value opens the end-time picker and passes flag 0, so the flag
        // handed on is the inverse of whether this is the start button. Both branches seed the
        // picker from hours[0].
        switch (mode) {
            case 0:
                advancedActivity.showTimePicker(
                        advancedActivity.getString(R.string.quiet_hour_select_start),
                        hours[0],
                        new QuietHourTimeListener(hours, button, (QuietHourCallback) callback, 1)
                );
                break;
            default:
                advancedActivity.showTimePicker(
                        advancedActivity.getString(R.string.quiet_hour_select_end),
                        hours[0],
                        new QuietHourTimeListener(hours, button, (QuietHourCallback) callback, 0)
                );
        }
    }
}
