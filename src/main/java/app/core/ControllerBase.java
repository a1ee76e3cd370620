/*
 * Handles the two buttons of the smart-key tutorial card. Both dismiss the card, enable the
 * smart-key layout again and save the next tutorial step; then one finishes the screen and the
 * other opens the smart-key setup wizard.
 */
package app.core;

import android.content.Context;
import android.content.Intent;

import com.du.dtc.bike.activity.SmartKeySetupActivity;
import com.du.dtc.bike.activity.VehicleConfigActivity;

/** The buttons of the smart-key tutorial card on the vehicle configuration screen (step 4). */
public final class ControllerBase implements TutorialListener {
    public final VehicleConfigActivity activity;

    public ControllerBase(VehicleConfigActivity activity) {
        this.activity = activity;
    }

    private void close(int step) {
        activity.tutorialState.dismiss();
        // The field is cleared so that no dismissed card stays referenced as the current one.
        activity.tutorialState = null;
        activity.layoutSmartKey.setEnabled(true);
        // Each child is enabled one by one, because enabling a ViewGroup does not enable its
        // children.
        for (int i = 0; i < activity.layoutSmartKey.getChildCount(); i++) {
            activity.layoutSmartKey.getChildAt(i).setEnabled(true);
        }
        // The saved step decides where the tutorial resumes: 3 after the primary button, 5 after
        // the secondary one.
        activity.getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE).edit()
                .putInt("smartkey_tutorial_current_step", step).apply();
    }

    @Override
    public void onPrimaryClick() {
        close(3);
        activity.finish();
    }

    @Override
    public void onSecondaryClick() {
        close(5);
        activity.startActivity(new Intent(activity, SmartKeySetupActivity.class));
    }
}
