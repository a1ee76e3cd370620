package app.core;

import android.content.Context;
import android.view.View;

import com.du.dtc.bike.R;
import com.du.dtc.bike.activity.SmartKeySetupActivity;

/**
 * Takes one RSSI sample every 500 ms until 20 are collected, showing progress and the seconds
 * left. Kind 0 measures with the remote ON (near the bike: the turn-on threshold), kind 1 with it
 * OFF (the distance where the bike should turn off). The average becomes the threshold; the OFF
 * result must be at least 5 dB weaker than the ON one, else the user is asked to measure again.
 * Each measured threshold is saved as the smart-key settings do (BikeAppPrefs and BikeHelper).
 */
public final class RssiSampleRunnable implements Runnable {
    public static final int SAMPLE_COUNT = 20;
    public static final long SAMPLE_INTERVAL_MS = 500;

    public final SmartKeySetupActivity activity;
    public final int[] count;
    public final int kind;

    public RssiSampleRunnable(SmartKeySetupActivity activity, int[] count, int kind) {
        this.activity = activity;
        this.count = count;
        this.kind = kind;
    }

    @Override
    public void run() {
        SmartKeySetupActivity a = activity;
        int rssi = SmartKeySetupActivity.currentRssi(a);
        a.samples.add(rssi);
        count[0]++;
        long secondsLeft = (SAMPLE_COUNT - count[0]) * SAMPLE_INTERVAL_MS / 1000;
        String rssiText = rssi + " dBm";
        if (kind == 0) {
            if (a.rssiTextOn != null) a.rssiTextOn.setText(rssiText);
            if (a.progressOn != null) a.progressOn.setProgress(count[0]);
            if (a.countdownTextOn != null) a.countdownTextOn.setText(secondsLeft + "s");
        } else {
            if (a.rssiTextOff != null) a.rssiTextOff.setText(rssiText);
            if (a.progressOff != null) a.progressOff.setProgress(count[0]);
            if (a.countdownTextOff != null) a.countdownTextOff.setText(secondsLeft + "s");
        }
        if (count[0] < SAMPLE_COUNT) {
            a.handler.postDelayed(this, SAMPLE_INTERVAL_MS);
            return;
        }

        int sum = 0;
        for (int sample : a.samples) sum += sample;
        int average = Math.round((float) sum / a.samples.size());
        average = Math.max(-100, Math.min(-40, average));
        int green = a.getResources().getColor(R.color.accent_green);
        if (kind == 0) {
            a.measuredOnRssi = average;
            a.progressOn.setVisibility(View.GONE);
            a.countdownTextOn.setVisibility(View.GONE);
            a.statusTextOn.setText("Ngưỡng mở: " + average + " dBm");
            a.statusTextOn.setTextColor(green);
            a.backButtonOn.setVisibility(View.VISIBLE);
            a.remeasureButtonOn.setVisibility(View.VISIBLE);
            a.nextButtonOn.setVisibility(View.VISIBLE);
            BikeHelper.strongRssiThreshold = average;
            save(a, "rssi_on_threshold", average);
        } else {
            a.measuredOffRssi = average;
            if (a.progressOff != null) a.progressOff.setVisibility(View.GONE);
            if (a.countdownTextOff != null) a.countdownTextOff.setVisibility(View.GONE);
            a.backButtonOff.setVisibility(View.VISIBLE);
            a.remeasureButtonOff.setVisibility(View.VISIBLE);
            if (average > a.measuredOnRssi - 5) {
                a.warningTextOff.setText("Sóng khi tắt remote (" + average + " dBm) chưa yếu hơn ngưỡng mở ("
                        + a.measuredOnRssi + " dBm). Hãy đứng xa xe hơn rồi đo lại.");
                a.warningTextOff.setVisibility(View.VISIBLE);
                a.statusTextOff.setText("");
            } else {
                a.statusTextOff.setText("Ngưỡng tắt: " + average + " dBm");
                a.statusTextOff.setTextColor(green);
                a.nextButtonOff.setVisibility(View.VISIBLE);
                BikeHelper.weakRssiThreshold = average;
                save(a, "rssi_off_threshold", average);
            }
        }
    }

    private static void save(SmartKeySetupActivity a, String key, int rssi) {
        a.getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE).edit().putInt(key, rssi).apply();
    }
}
