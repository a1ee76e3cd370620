package app.core;

import com.du.dtc.bike.activity.SmartKeySetupActivity;

/**
 * Live RSSI on a wizard measuring page, refreshed every 500 ms while the page waits for the user
 * to start. Kind 0 is the remote-ON page, kind 1 the remote-OFF page.
 */
public final class CountdownRunnable implements Runnable {
    public final SmartKeySetupActivity activity;
    public final int kind;

    public CountdownRunnable(SmartKeySetupActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        String text = SmartKeySetupActivity.currentRssi(activity) + " dBm";
        if (kind == 0) {
            if (activity.rssiTextOn != null) activity.rssiTextOn.setText(text);
        } else {
            if (activity.rssiTextOff != null) activity.rssiTextOff.setText(text);
        }
        activity.handler.postDelayed(this, 500);
    }
}
