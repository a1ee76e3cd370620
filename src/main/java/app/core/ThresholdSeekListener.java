package app.core;

import android.widget.SeekBar;
import android.widget.TextView;

import com.du.dtc.bike.R;
import com.du.dtc.bike.activity.AdvancedActivity;

/**
 * Smart-key dialog seek bars: progress 0..60 is -100..-40 dBm. Kind 0 sets the turn-on threshold,
 * any other kind the turn-off threshold; the value is saved when the user lets go.
 */
public final class ThresholdSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final AdvancedActivity activity;
    public final TextView label;
    public final int kind;

    public ThresholdSeekListener(AdvancedActivity activity, TextView label, int kind) {
        this.activity = activity;
        this.label = label;
        this.kind = kind;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int dbm = progress - 100;
        if (kind == 0) {
            activity.rssiOnThreshold = dbm;
            label.setText(activity.getString(R.string.label_turn_on_threshold, dbm));
        } else {
            activity.rssiOffThreshold = dbm;
            label.setText(activity.getString(R.string.label_turn_off_threshold, dbm));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (activity.loadingEnabled) {
            activity.saveAutoSettings();
        }
    }
}
