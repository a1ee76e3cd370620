/*
 * Each click runs one action picked by kind, and target must be the object that action works on.
 * That is a TextView for kind 0, a ConnectionDialog for 1 and an ActionGroup for 2; it is unused
 * for 4 and 5 and must be a RadioGroup for any other kind. Several paths write BikeHelper statics
 * and the BikeFreqPrefs or BikeAppPrefs preferences, which DatePickedListener and
 * WhatsNewDismissListener also use.
 */
package app.core;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.du.dtc.bike.R;
import com.du.dtc.bike.activity.AdvancedActivity;
import com.du.dtc.bike.activity.SettingsActivity;
import com.du.dtc.bike.activity.SmartKeySetupActivity;
import com.du.dtc.bike.activity.TtsCustomizationActivity;

import java.util.Calendar;

/**
 * One click listener for several screens. Kind picks the action and the types owner and target
 * must have: kinds 0 to 2 expect an AdvancedActivity, 4 and 5 a SettingsActivity, and any other
 * kind expects a SmartKeySetupActivity with a RadioGroup.
 */
public final class SettingsClickListener implements View.OnClickListener {

    public final BaseActivity owner;
    public final Object target;
    public final int kind;

    public SettingsClickListener(BaseActivity owner, Object target, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        int sens;
        Object target = this.target;
        BaseActivity owner = this.owner;
        switch (this.kind) {
            case 0: {
                final AdvancedActivity activity = (AdvancedActivity) owner;
                activity.getClass();
                TextView tvResult = (TextView) target;
                Calendar cal = Calendar.getInstance();
                // The picker opens on the last stored date when there is one; a value of 0 or less
                // leaves today's date. For example, a date saved earlier through
                // DatePickedListener appears preselected.
                long last = BikeHelper.lastSeenTimestamp;
                if (last > 0) {
                    cal.setTimeInMillis(last);
                }
                // The chosen date goes to AdvancedDateSetListener, together with the calendar and
                // the TextView it updates.
                new DatePickerDialog(activity, new AdvancedDateSetListener(activity, cal, tvResult),
                        cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH)).show();
                break;
            }
            case 1: {
                AdvancedActivity activity = (AdvancedActivity) owner;
                activity.getClass();
                // Resets the proximity monitor before handing over to smart-key setup.
                LockAlertMonitor.getInstance(activity).reset();
                TutorialOverlay tutorialOverlay = activity.pendingTutorialOverlay;
                // The overlay is dismissed and the reference cleared, so a later click does not
                // dismiss it again.
                if (tutorialOverlay != null) {
                    tutorialOverlay.dismiss();
                    activity.pendingTutorialOverlay = null;
                }
                ((ConnectionDialog) target).dismiss();
                activity.startActivity(new Intent(activity, SmartKeySetupActivity.class));
                break;
            }
            case 2: {
                AdvancedActivity activity = (AdvancedActivity) owner;
                activity.getClass();
                ActionGroup group = (ActionGroup) target;
                // Flips only the in-memory flag; refreshGroups is what makes the change visible.
                group.expanded = !group.expanded;
                activity.refreshGroups();
                break;
            }
            case 4:
                // SettingsActivity: edit the spoken message texts.
                owner.startActivity(new Intent(owner, TtsCustomizationActivity.class));
                break;
            case 5:
                // SettingsActivity: save the page.
                ((SettingsActivity) owner).saveSettings();
                break;
            default: {
                final SmartKeySetupActivity activity = (SmartKeySetupActivity) owner;
                activity.getClass();
                RadioGroup rgSens = (RadioGroup) target;
                int checkedId = rgSens.getCheckedRadioButtonId();
                // Maps the checked button to a level: ultra gives 2, high gives 1, and anything
                // else, including no selection (-1), gives 0.
                if (checkedId == R.id.rb_sens_ultra) {
                    sens = 2;
                } else if (checkedId == R.id.rb_sens_high) {
                    sens = 1;
                } else {
                    sens = 0;
                }
                SharedPreferences.Editor freqEditor = activity.getSharedPreferences("BikeFreqPrefs", Context.MODE_PRIVATE).edit();
                freqEditor.putInt("smartKeySensitivity", sens);
                // The boolean is kept alongside the level and is true for both high and ultra; for
                // example, sens 1 stores 1 and true.
                freqEditor.putBoolean("isSmartKeyUltraSensitive", sens >= 1);
                freqEditor.apply();
                // The in-memory copy is set as well as the stored one, so the new value takes
                // effect right away.
                BikeHelper.retryCounter = sens;
                SharedPreferences.Editor appEditor = activity.getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE).edit();
                // Finishing this step turns both automatic options on, whatever was chosen before.
                appEditor.putBoolean("auto_on_enabled", true);
                appEditor.putBoolean("auto_off_enabled", true);
                appEditor.apply();
                BikeHelper.autoReconnect = true;
                BikeHelper.notificationsEnabled = true;
                LockAlertMonitor.getInstance(activity).reset();
                // The monitor is reset after the new settings are saved, and only then does setup
                // move to step 4.
                activity.showStep(4);
                break;
            }
        }
    }
}
