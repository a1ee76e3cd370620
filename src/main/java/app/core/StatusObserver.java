package app.core;

import androidx.lifecycle.Observer;

import com.du.dtc.bike.activity.StartActivity;
import com.du.dtc.bike.model.ConnectionState;

/**
 * Watches the connection of the saved bike in its mode at the time of each change: a bike in a
 * control mode (not READ_ONLY_V2) that asks for pairing and has no auth token leads once (per
 * authHandled) to the authentication prompt. A read-only bike logs in through the Pair button.
 */
public final class StatusObserver implements Observer<Object> {
    public final StartActivity activity;

    public StatusObserver(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(Object value) {
        ConnectionState state = (ConnectionState) value;
        StartActivity activity = this.activity;
        String mac = BleManager.getSavedMac();
        if (state != ConnectionState.PAIRING_REQUIRED || mac == null || activity.authHandled || activity.isFinishing()) {
            return;
        }
        if (!"READ_ONLY_V2".equals(BleManager.getModeFor(mac)) && !BleManager.hasAuthToken(mac)) {
            activity.authHandled = true;
            activity.runWithConfirmation(new StartActivityTask(activity, mac, 2));
        }
    }
}
