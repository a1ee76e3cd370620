/*
 * Every field is parsed and clamped before the first write, so a non-numeric or empty threshold
 * throws before BikeHelper or the preferences change, and the user sees only the error toast. On
 * success, the switch states go into BikeHelper's static flags and to BikeFreqPrefs, and the four
 * thresholds are saved one by one through RangeTextWatcher.saveThreshold.
 */
package app.core;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.du.dtc.bike.R;
import com.du.dtc.bike.activity.AdvancedActivity;

/**
 * Save button of the maintenance and alerts dialog: odometer offset, the five alert switches and
 * the four thresholds, each clamped to the range the vehicle screen allows (motor 80-120, FET
 * 60-120, BMS charging 60-120, speed 40-110). Nothing is saved when a field is not a number.
 */
public final class MaintenanceSaveListener implements DialogInterface.OnClickListener {
    public final AdvancedActivity activity;
    public final EditText odoOffsetEdit;
    public final SwitchCompat thermalSwitch;
    public final SwitchCompat smartChargeSwitch;
    public final SwitchCompat batterySafetySwitch;
    public final SwitchCompat safetySwitch;
    public final SwitchCompat maintenanceSwitch;
    public final EditText motorTempEdit;
    public final EditText fetTempEdit;
    public final EditText bmsTempEdit;
    public final EditText speedEdit;

    public MaintenanceSaveListener(AdvancedActivity activity, EditText odoOffsetEdit, SwitchCompat thermalSwitch,
                                   SwitchCompat smartChargeSwitch, SwitchCompat batterySafetySwitch, SwitchCompat safetySwitch,
                                   SwitchCompat maintenanceSwitch, EditText motorTempEdit, EditText fetTempEdit,
                                   EditText bmsTempEdit, EditText speedEdit) {
        this.activity = activity;
        this.odoOffsetEdit = odoOffsetEdit;
        this.thermalSwitch = thermalSwitch;
        this.smartChargeSwitch = smartChargeSwitch;
        this.batterySafetySwitch = batterySafetySwitch;
        this.safetySwitch = safetySwitch;
        this.maintenanceSwitch = maintenanceSwitch;
        this.motorTempEdit = motorTempEdit;
        this.fetTempEdit = fetTempEdit;
        this.bmsTempEdit = bmsTempEdit;
        this.speedEdit = speedEdit;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The activity is the context for the preferences, the string resources and both toasts.
        Context context = activity;
        try {
            String odoText = odoOffsetEdit.getText().toString().trim();
            // An empty offset counts as 0.0, but the four thresholds have no such default: empty
            // text makes Integer.parseInt throw, and the save is abandoned.
            double odoOffset = odoText.isEmpty() ? 0.0 : Double.parseDouble(odoText);
            // Out-of-range numbers are pulled to the nearest bound instead of being rejected, so a
            // motor value of 150 saves as 120 and 50 saves as 80.
            int motor = clamp(Integer.parseInt(motorTempEdit.getText().toString().trim()), 80, 120);
            int fet = clamp(Integer.parseInt(fetTempEdit.getText().toString().trim()), 60, 120);
            int bms = clamp(Integer.parseInt(bmsTempEdit.getText().toString().trim()), 60, 120);
            int speed = clamp(Integer.parseInt(speedEdit.getText().toString().trim()), 40, 110);

            // The odometer offset is held in BikeHelper.sampleRatio.
            BikeHelper.sampleRatio = odoOffset;
            // Each switch goes to the BikeHelper flag that the editor below stores under the
            // matching key: thermal to vibrationEnabled, smart charge to soundEnabled, battery
            // safety to ledEnabled, safety to batteryAlertEnabled, and maintenance to
            // locationEnabled.
            BikeHelper.vibrationEnabled = thermalSwitch.isChecked();
            BikeHelper.soundEnabled = smartChargeSwitch.isChecked();
            BikeHelper.ledEnabled = batterySafetySwitch.isChecked();
            BikeHelper.batteryAlertEnabled = safetySwitch.isChecked();
            BikeHelper.locationEnabled = maintenanceSwitch.isChecked();
            SharedPreferences.Editor editor = context.getSharedPreferences("BikeFreqPrefs", Context.MODE_PRIVATE).edit();
            // SharedPreferences has no double type, so the offset is stored as its raw IEEE 754
            // bits, and a reader must turn it back with Double.longBitsToDouble.
            editor.putLong("odoOffset", Double.doubleToLongBits(odoOffset));
            editor.putBoolean("isThermalProtectionEnabled", BikeHelper.vibrationEnabled);
            editor.putBoolean("isSmartChargingEnabled", BikeHelper.soundEnabled);
            editor.putBoolean("isBatterySafetyEnabled", BikeHelper.ledEnabled);
            editor.putBoolean("isSafetyAlertEnabled", BikeHelper.batteryAlertEnabled);
            editor.putBoolean("isMaintenanceAlertEnabled", BikeHelper.locationEnabled);
            // apply writes to disk in the background, while the in-memory preferences and the
            // BikeHelper flags already hold the new values.
            editor.apply();
            RangeTextWatcher.saveThreshold(context, "TEMP_MOTOR_HIGH", motor);
            RangeTextWatcher.saveThreshold(context, "TEMP_FET_HIGH", fet);
            RangeTextWatcher.saveThreshold(context, "TEMP_BMS_CHARGING_HIGH", bms);
            RangeTextWatcher.saveThreshold(context, "SPEED_LIMIT_ALERT", speed);
            Toast.makeText(context, context.getString(R.string.msg_config_saved), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // If the exception has no message, string concatenation shows the prefix followed by
            // "null".
            Toast.makeText(context, context.getString(R.string.msg_error_prefix) + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Limits value to the range from min to max and expects min to be at most max, so clamp(35,
     * 40, 110) gives 40.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
