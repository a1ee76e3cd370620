/*
 * Runs one of the main screen's bike actions, chosen by an action code. Action 0 checks for a
 * saved MAC and an auth token, opening AuthActivity if either is missing; otherwise it starts
 * action 3 on a new thread. Actions 1 and 2 unlock and lock the bike, but only once a connection
 * check passes. Any other code authenticates and, on failure, posts an error message back to the
 * UI thread.
 */
package app.core;

import android.content.Intent;
import android.widget.Toast;

import com.du.dtc.bike.BikeBackgroundService;
import com.du.dtc.bike.R;
import com.du.dtc.bike.activity.AuthActivity;
import com.du.dtc.bike.activity.MainActivity;
import com.du.dtc.bike.ble.BikeData;
import com.du.dtc.bike.model.ConnectionState;

public final class LinkAndLockAction implements Runnable {
    public final int action;
    public final MainActivity activity;
    public final BleManager controller;

    public LinkAndLockAction(MainActivity owner, BleManager controller, int action) {
        this.action = action;
        this.activity = owner;
        this.controller = controller;
    }

    @Override
    public final void run() {
        MainActivity owner = this.activity;
        BleManager controller = this.controller;
        switch (action) {
            case 0:
                owner.getClass();
                BleManager.getInstance().getClass();
                String savedMac = BleManager.getSavedMac();
                // Without a saved address there is nothing to authenticate against, so the user
                // goes to AuthActivity.
                if (savedMac == null) {
                    owner.startActivity(new Intent(owner, AuthActivity.class));
                    return;
                }

                controller.getClass();
                // A saved address without a stored token also goes to AuthActivity.
                boolean hasToken = BleManager.hasAuthToken(savedMac);

                if (!hasToken) {
                    owner.startActivity(new Intent(owner, AuthActivity.class));
                } else {
                    // Authentication runs on a new thread as action 3.
                    new Thread(new LinkAndLockAction(owner, controller, 3)).start();
                    Toast.makeText(owner, owner.getString(R.string.msg_authenticating), Toast.LENGTH_SHORT).show();
                }
                return;

            case 1:
                owner.checkConnection();
                // checkConnection runs first so that isConnected reflects the current link.
                // Without a connection the action quietly does nothing.
                if (!owner.isConnected()) {
                    return;
                }

                // The background locator is activated before the unlock command is sent.
                BikeServiceLocator.getInstance(owner).activate();
                controller.unlockBike();
                Toast.makeText(owner, owner.getString(R.string.msg_unlocking_bike), Toast.LENGTH_SHORT).show();
                return;

            case 2:
                owner.checkConnection();
                if (!owner.isConnected()) {
                    return;
                }

                BikeData bikeData = BikeBackgroundService.bikeData;
                if (bikeData != null) {
                    // A nonzero pcbState makes the bike turn off before locking. Missing bike data
                    // skips the turn-off and only locks.
                    int pcb = bikeData.pcbState;
                    if (pcb != 0) {
                        controller.turnOffBike();
                    }
                }

                controller.lockBike();
                Toast.makeText(owner, owner.getString(R.string.msg_locking_bike), Toast.LENGTH_SHORT).show();
                return;

            // Reached as action 3 from the thread started in action 0, so authenticate blocks that
            // thread rather than the UI.
            default:
                owner.getClass();
                try {
                    controller.authenticate(false, false);
                } catch (Exception e) {
                    // A refused login hands the bike back to pairing, as ServiceStopper does.
                    if (controller.state == ConnectionState.AUTHENTICATING) controller.setState(ConnectionState.PAIRING_REQUIRED);
                    // The message joins the localized failure text and the exception message with
                    // a colon.
                    StringBuilder sb = new StringBuilder();
                    sb.append(owner.getString(R.string.msg_error_auth_failed));
                    sb.append(": ");
                    sb.append(e.getMessage());

                    // The message is posted to the UI thread because this branch runs on a worker
                    // thread.
                    owner.runOnUiThread(new ActivityMessage(owner, 20, sb.toString()));
                }
        }
    }
}
