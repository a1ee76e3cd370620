package app.core;

import android.widget.SeekBar;
import android.widget.TextView;

import com.du.dtc.bike.activity.VehicleConfigActivity;

/**
 * Kind 2: shows a TTS volume bar (progress 0..70) as 30..100 %. Kinds 0 and 1: the vehicle
 * screen's smart-key thresholds (progress 0..60 is -100..-40 dBm), 0 for turning on and 1 for
 * turning off. On release the off threshold is kept at -80 dBm or above and the on threshold at
 * least 20 dB above it, as the screen loads them, and both are saved.
 */
public final class SeekBarHandler implements SeekBar.OnSeekBarChangeListener {
    public final Object target;
    public final int kind;

    public SeekBarHandler(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (kind) {
            case 0: {
                VehicleConfigActivity activity = (VehicleConfigActivity) target;
                activity.rssiOnThreshold = progress - 100;
                if (activity.tvOnThreshold != null)
                    activity.tvOnThreshold.setText("Ngưỡng mở: " + activity.rssiOnThreshold + " dBm");
                break;
            }
            case 1: {
                VehicleConfigActivity activity = (VehicleConfigActivity) target;
                activity.rssiOffThreshold = progress - 100;
                if (activity.tvOffThreshold != null)
                    activity.tvOffThreshold.setText("Ngưỡng tắt: " + activity.rssiOffThreshold + " dBm");
                break;
            }
            default:
                ((TextView) target).setText((progress + 30) + "%");
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (kind != 0 && kind != 1) return;
        VehicleConfigActivity activity = (VehicleConfigActivity) target;
        if (!activity.listenersEnabled) return;
        activity.clampThresholds();
        if (activity.sbAutoOn != null) activity.sbAutoOn.setProgress(activity.rssiOnThreshold + 100);
        if (activity.sbAutoOff != null) activity.sbAutoOff.setProgress(activity.rssiOffThreshold + 100);
        activity.saveAutoSettings();
    }
}
