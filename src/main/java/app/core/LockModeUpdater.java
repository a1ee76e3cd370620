/*
 * Each run rebuilds the auto-lock dialog's delay row and description from the views as they are at
 * that moment: the checked radio button, the spinner's position and BikeHelper's threshold.
 * Nothing is cached between runs, so the same instance can be run again after any change to the
 * group or the spinner.
 */
package app.core;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.du.dtc.bike.R;
import com.du.dtc.bike.activity.AdvancedActivity;

/**
 * Auto-lock dialog: shows the delay choice only for the delay mode and describes the checked mode
 * (instant, after the chosen delay, or when the signal drops below the smart-key off threshold).
 */
public final class LockModeUpdater implements Runnable {
    public final AdvancedActivity activity;
    public final RadioGroup modeGroup;
    public final LinearLayout delayLayout;
    public final TextView descView;
    /**
     * Minutes for each spinner position, indexed directly by the selected position.
     */
    public final int[] delayValues;
    public final Spinner delaySpinner;
    public final int kind;

    public LockModeUpdater(AdvancedActivity activity, RadioGroup modeGroup, LinearLayout delayLayout, TextView descView,
                           int[] delayValues, Spinner delaySpinner, int kind) {
        this.activity = activity;
        this.modeGroup = modeGroup;
        this.delayLayout = delayLayout;
        this.descView = descView;
        this.delayValues = delayValues;
        this.delaySpinner = delaySpinner;
        this.kind = kind;
    }

    @Override
    public void run() {
        int checkedId = modeGroup.getCheckedRadioButtonId();
        // GONE rather than INVISIBLE, so the hidden delay row takes no space in the dialog.
        delayLayout.setVisibility(checkedId == R.id.rb_lock_delay ? View.VISIBLE : View.GONE);
        if (checkedId == R.id.rb_lock_delay) {
            int pos = delaySpinner.getSelectedItemPosition();
            // getSelectedItemPosition returns -1 when nothing is selected, which falls back to the
            // first entry, so -1 reads delayValues[0] and position 2 reads delayValues[2].
            int minutes = delayValues[pos < 0 ? 0 : pos];
            descView.setText("Gửi lệnh khoá sau " + minutes + " phút kể từ khi xe tắt."
                    + " Nếu mất kết nối trước đó, sẽ hiện thông báo cảnh báo.");
        } else if (checkedId == R.id.rb_lock_far) {
            // The threshold is read from BikeHelper at each run, so the text shows its current
            // value.
            descView.setText("Gửi lệnh khoá khi sóng yếu hơn ngưỡng tắt Smart Key ("
                    + BikeHelper.weakRssiThreshold + " dBm).");
        } else {
            // Any other checked id, including -1 when no button is checked, gets the instant-lock
            // description.
            descView.setText("Gửi lệnh khoá ngay khi xe tắt máy.");
        }
    }
}
