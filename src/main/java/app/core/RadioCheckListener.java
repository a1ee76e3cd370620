/*
 * Reacts to radio-group selection changes in one of two modes, fixed by the constructor used.
 * Built with a VehicleConfigActivity, type 0 maps the sensitivity buttons to 2, 1 or 0 and saves.
 * Any other type maps the lock-mode buttons to a mode, shows or hides the delay options, stores
 * the mode in a static field and in shared preferences, then refreshes the description. Built with
 * a kind and a target, it either reruns a Runnable or sets an AdvancedActivity's smart-key
 * sensitivity and saves.
 */
package app.core;

import android.view.View;
import android.widget.RadioGroup;

import com.du.dtc.bike.R;
import com.du.dtc.bike.activity.AdvancedActivity;
import com.du.dtc.bike.activity.VehicleConfigActivity;

public final class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {

    public final VehicleConfigActivity vehicleConfigActivity;
    public final int type;

    /** Set by the advanced screen's dialogs: kind 0 reruns a Runnable, kind 1 is the smart-key sensitivity. */
    public final Object target;
    public final int kind;

    /**
     * The screen constructor leaves target null and kind -1. Because the activity is non-null,
     * onCheckedChanged always takes the type switch.
     */
    public RadioCheckListener(VehicleConfigActivity baseCmdActivity, int n) {
        this.type = n;
        this.vehicleConfigActivity = baseCmdActivity;
        this.target = null;
        this.kind = -1;
    }

    /**
     * The dialog constructor leaves the activity null, which sends every change to
     * onDialogCheckedChanged. Type -1 is never read on that path.
     */
    public RadioCheckListener(int kind, Object target) {
        this.type = -1;
        this.vehicleConfigActivity = null;
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        if (this.vehicleConfigActivity == null) {
            onDialogCheckedChanged(checkedId);
            return;
        }
        switch (this.type) {
            case 0: {
                // The change is handled only while listenersEnabled is true and ignored
                // otherwise.
                if (!this.vehicleConfigActivity.listenersEnabled) break;

                if (checkedId == R.id.rb_sens_ultra) {
                    this.vehicleConfigActivity.sensitivity = 2;
                } else if (checkedId == R.id.rb_sens_high) {
                    this.vehicleConfigActivity.sensitivity = 1;
                } else {
                    // Any id other than ultra or high gives 0, including -1, which RadioGroup
                    // reports when its check is cleared.
                    this.vehicleConfigActivity.sensitivity = 0;
                }
                this.vehicleConfigActivity.saveAutoSettings();
                break;
            }
            default: {
                if (!this.vehicleConfigActivity.listenersEnabled) break;

                int mode = 0;
                // Delay is 1, far is 2, otherwise 0. The delay options are VISIBLE only for
                // delay and GONE for the rest.
                if (checkedId == R.id.rb_lock_delay) {
                    mode = 1;
                    if (this.vehicleConfigActivity.layoutLockDelayOptions != null) {
                        this.vehicleConfigActivity.layoutLockDelayOptions.setVisibility(View.VISIBLE);
                    }
                } else if (checkedId == R.id.rb_lock_far) {
                    mode = 2;
                    if (this.vehicleConfigActivity.layoutLockDelayOptions != null) {
                        this.vehicleConfigActivity.layoutLockDelayOptions.setVisibility(View.GONE);
                    }
                } else {
                    if (this.vehicleConfigActivity.layoutLockDelayOptions != null) {
                        this.vehicleConfigActivity.layoutLockDelayOptions.setVisibility(View.GONE);
                    }
                    mode = 0;
                }
                // The mode goes into the static BikeHelper.connectAttempts before preferences, so
                // code reading that field sees it at once. Choosing far, for example, stores 2 in
                // both places.
                BikeHelper.connectAttempts = mode;
                // Mode 0 opens the preferences privately, and apply writes them asynchronously
                // under the key autoLockMode.
                this.vehicleConfigActivity
                        .getSharedPreferences
                                ("BikeFreqPrefs", 0)
                        .edit()
                        .putInt("autoLockMode", mode)
                        .apply();
                this.vehicleConfigActivity.updateLockModeDescription(mode);
            }
        }
    }

    private void onDialogCheckedChanged(int checkedId) {
        switch (this.kind) {
            case 0:
                ((Runnable) this.target).run();
                break;
            default: {
                AdvancedActivity activity = (AdvancedActivity) this.target;
                // Any kind other than 0 treats the target as the advanced screen. Changes are
                // dropped while its loadingEnabled flag is false.
                if (!activity.loadingEnabled) break;
                if (checkedId == R.id.rb_sens_ultra) {
                    activity.smartKeySensitivity = 2;
                } else if (checkedId == R.id.rb_sens_high) {
                    activity.smartKeySensitivity = 1;
                } else {
                    activity.smartKeySensitivity = 0;
                }
                activity.saveAutoSettings();
                break;
            }
        }
    }
}
