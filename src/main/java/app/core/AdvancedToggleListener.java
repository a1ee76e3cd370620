/*
 * Reacts to switch changes on the advanced-settings screen, with toggleId picking the behaviour.
 * Ids 0 and 1 send a bike command through the BleManager queue unless the guest check blocks it.
 * If it is blocked or sending throws, the switch is flipped back while a guard flag is set, so the
 * callback that the revert itself fires does nothing. Id 2 and every other id only store an auto
 * setting and save it, and only when loadingEnabled is true.
 */
package app.core;

import android.widget.CompoundButton;
import android.widget.Toast;

import com.du.dtc.bike.R;
import com.du.dtc.bike.activity.AdvancedActivity;

public final class AdvancedToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final AdvancedActivity activity;
    public final int toggleId;

    public AdvancedToggleListener(AdvancedActivity activity, int toggleId) {
        this.toggleId = toggleId;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // toggleId is fixed per listener; any id other than 0, 1 or 2 falls to default and writes
        // autoOffEnabled.
        switch (toggleId) {
            case 0:
                // isLoading is true only while this code is reverting the switch, so the second
                // callback raised by setChecked is skipped here.
                if (!activity.isLoading) {
                    if (activity.checkGuestBlocked(activity.getString(R.string.action_ece_mode_title))) {
                        // The flag is raised before setChecked and lowered after it, so the
                        // reentrant call sees it set; lowering it re-enables normal handling.
                        activity.isLoading = true;
                        button.setChecked(!isChecked);
                        activity.isLoading = false;
                    } else {
                        try {
                            // The requested state is recorded before sending and set back to null
                            // below if enqueueing throws.
                            activity.lastIsConnected = isChecked;
                            BleManager controller = BleManager.getInstance();
                            controller.getClass();
                            // The third BikeCommand argument is 2 for this ECE command and 0 for
                            // the idle-off command in case 1.
                            controller.enqueueCommand("CMD_ECE_MODE", new BikeCommand(controller, isChecked, 2));
                            Toast.makeText(activity, activity.getString(R.string.msg_command_sent), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            activity.lastIsConnected = null;
                            activity.isLoading = true;
                            button.setChecked(!isChecked);
                            activity.isLoading = false;
                            Toast.makeText(activity, activity.getString(R.string.msg_error_prefix) + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            case 1:
                // Same revert guard as case 0, using isAutoOnDirty.
                if (!activity.isAutoOnDirty) {
                    if (activity.checkGuestBlocked(activity.getString(R.string.action_auto_off_title))) {
                        activity.isAutoOnDirty = true;
                        button.setChecked(!isChecked);
                        activity.isAutoOnDirty = false;
                    } else {
                        try {
                            BleManager controller = BleManager.getInstance();
                            controller.getClass();
                            controller.enqueueCommand("CMD_IDLING_OFF", new BikeCommand(controller, isChecked, 0));
                            Toast.makeText(activity, activity.getString(R.string.msg_command_sent), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            activity.isAutoOnDirty = true;
                            button.setChecked(!isChecked);
                            activity.isAutoOnDirty = false;
                            Toast.makeText(activity, activity.getString(R.string.msg_error_prefix) + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            case 2:
                // While loadingEnabled is false, changes to this switch are neither stored nor
                // saved.
                if (activity.loadingEnabled) {
                    activity.autoOnEnabled = isChecked;
                    activity.saveAutoSettings();
                }
                break;
            default:
                if (activity.loadingEnabled) {
                    activity.autoOffEnabled = isChecked;
                    activity.saveAutoSettings();
                }
                break;
        }
    }
}
