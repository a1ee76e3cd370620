/*
 * Handles clicks on the buttons of AuthActivity, with action choosing what one click does. It
 * works directly on the activity's public members (step, authRunning, startButton, progressBar,
 * statusText, showFailure, resetUi), so these must already be set up when a click arrives. Action
 * 0 closes the screen, 1 retries a Bluetooth connection to the saved address, 2 asks
 * BikeBackgroundService to start pairing, 3 resets the screen, and any other value opens
 * MainActivity and closes this one.
 */
package app.core;

import android.content.Intent;
import android.view.View;

import com.du.dtc.bike.BikeBackgroundService;
import com.du.dtc.bike.R;
import com.du.dtc.bike.activity.AuthActivity;
import com.du.dtc.bike.activity.MainActivity;

public final class AuthButtonListener implements View.OnClickListener {
    public final int action;
    public final AuthActivity activity;

    public AuthButtonListener(AuthActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        final AuthActivity authActivity = this.activity;
        switch (this.action) {
            case 0: int i = AuthActivity.DEFAULT_ID;
                authActivity.finish();
                break;
            // Retry sets step 3, hides the button and shows progress.
            case 1: authActivity.step = 3;
                authActivity.startButton.setVisibility(View.GONE);
                authActivity.progressBar.setVisibility(View.VISIBLE);
                authActivity.statusText.setText(authActivity.getString(R.string.auth_status_checking_again));
                authActivity.statusText.setTextColor(authActivity.getColor(R.color.accent_yellow));

                BleManager bleManager = BleManager.getInstance();
                String savedMac = BleManager.getSavedMac();
                // A null or empty saved address goes straight to showFailure with the no-MAC
                // message, and the progress state set just above is not undone here.
                if (savedMac != null && !savedMac.isEmpty()) {
                    bleManager = BleManager.getInstance();
                    bleManager.connect(savedMac, true);
                } else {
                    authActivity.showFailure(authActivity.getString(R.string.auth_error_no_mac));
                }
                break;
            case 2: int i2 = AuthActivity.DEFAULT_ID;
                authActivity.getClass();

                // The service gets the pairing request as the Intent action string. The screen
                // then waits for the bike to confirm, with authRunning marking that a pairing run
                // is under way.
                Intent intent = new Intent(authActivity, BikeBackgroundService.class);
                intent.setAction("START_PAIRING_AUTH");
                authActivity.startService(intent);

                authActivity.authRunning = true;
                authActivity.startButton.setVisibility(View.GONE);
                authActivity.progressBar.setVisibility(View.VISIBLE);
                authActivity.statusText.setText(authActivity.getString(R.string.auth_status_waiting_bike_confirm));
                authActivity.statusText.setTextColor(authActivity.getColor(R.color.accent_yellow));
                break;
            case 3: int i3 = AuthActivity.DEFAULT_ID;
                authActivity.resetUi();
                break;
            default: int i4 = AuthActivity.DEFAULT_ID;
                authActivity.getClass();
                // This branch runs for every action outside 0 to 3. The flags are added before
                // startActivity, and finish then removes the auth screen.
                Intent intent2 = new Intent(authActivity, MainActivity.class);
                intent2.addFlags(603979776);
                authActivity.startActivity(intent2);
                authActivity.finish();
        }
    }
}
