package app.core;

import android.view.View;

import com.du.dtc.bike.BikeBackgroundService;
import com.du.dtc.bike.activity.TurnOffBmsActivity;

/**
 * Turn-off-BMS screen buttons. Kinds 0 and 1: back and cancel close the screen. Kind 2: confirm
 * sends the turn-off command and lets statusChecker follow the result every 5 s.
 */
public final class BmsButtonListener implements View.OnClickListener {
    public final TurnOffBmsActivity activity;
    public final int kind;

    public BmsButtonListener(TurnOffBmsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        TurnOffBmsActivity activity = this.activity;
        switch (kind) {
            case 0:
            case 1:
                activity.handler.removeCallbacksAndMessages(null);
                activity.finish();
                break;
            default: {
                if (activity.isTurningOff) return;
                activity.isTurningOff = true;
                activity.retryCount = 0;
                activity.confirmButton.setVisibility(View.GONE);
                activity.cancelButton.setVisibility(View.GONE);
                activity.progressBar.setVisibility(View.VISIBLE);
                BleManager manager = activity.bmsManager;
                manager.enqueueCommand("CMD_TURN_OFF_BMS", new BleCommandTask(manager, 0));
                // -1 marks "no state read since the command"; statusChecker resends while a new
                // state keeps arriving.
                if (BikeBackgroundService.bikeData != null) BikeBackgroundService.bikeData.pcbState = -1;
                activity.handler.postDelayed(activity.statusChecker, 5000);
                break;
            }
        }
    }
}
