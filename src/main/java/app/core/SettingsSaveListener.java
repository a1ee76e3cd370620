/*
 * Dialog click handler for AdvancedActivity that writes settings into static BikeHelper fields and
 * the private BikeFreqPrefs preferences, then shows a toast. Mode 0 reads a switch and three
 * EditTexts for logging intervals. Any other mode reads a switch, a RadioGroup and a Spinner for
 * auto-lock. The views and extra are passed untyped, so the caller must supply the types each mode
 * casts to: in mode 0 extra is an EditText, otherwise an int array indexed by spinner position.
 */
package app.core;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.du.dtc.bike.R;
import com.du.dtc.bike.activity.AdvancedActivity;

public final class SettingsSaveListener implements DialogInterface.OnClickListener {
    public final AdvancedActivity activity;
    public final SwitchCompat switchView;
    public final View spinnerView;
    public final View view;
    public final Object extra;
    public final int mode;


    public SettingsSaveListener(AdvancedActivity activity, SwitchCompat switchView, View view, Object via, View tvAutoScan, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.switchView = switchView;
        this.view = view;
        this.extra = via;
        this.spinnerView = tvAutoScan;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Object obj = this.extra;
        View view1 = this.spinnerView;
        View view2 = this.view;
        CompoundButton compoundButton = this.switchView;
        Context context = this.activity;
        switch (this.mode) {
            case 0:
                EditText etDrive = (EditText) view2;
                EditText etDriveTxt = (EditText) obj;
                EditText etPark = (EditText) view1;

                try {
                    boolean allowLog = compoundButton.isChecked();

                    // Converts seconds to milliseconds: an entry of 5 gives 5000. Empty or
                    // non-numeric text throws NumberFormatException, which is caught below and its
                    // message shown in the toast.
                    int d = Integer.parseInt(etDrive.getText().toString()) * 1000;

                    int p = Integer.parseInt(etDriveTxt.getText().toString()) * 1000;

                    // Converts minutes to milliseconds: 2 gives 120000. The int multiplication
                    // wraps on overflow, and a wrapped result that is zero or negative is rejected
                    // below.
                    int o = Integer.parseInt(etPark.getText().toString()) * 60 * 1000;
                    // Zero or negative values are rejected, and the thrown message becomes the
                    // toast text. Nothing is assigned or written to preferences in that case.
                    if (d <= 0 || p <= 0 || o <= 0) {
                        throw new Exception(context.getString(R.string.msg_value_must_be_greater_than_zero));
                    }
                    // The statics change only after all three values have passed the check.
                    BikeHelper.smartUnlockEnabled = allowLog;
                    BikeHelper.shortRetryDelayMs = d;
                    BikeHelper.longRetryDelayMs = p;
                    BikeHelper.idleDelayMs = o;
                    SharedPreferences sharedPreferences = context.getSharedPreferences("BikeFreqPrefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // Key names differ from the BikeHelper fields: logPark receives p, read from
                    // the extra EditText, and logOff receives the minutes value.
                    editor.putBoolean("isAllowHistoryLog", allowLog);
                    editor.putInt("logDrive", d);
                    editor.putInt("logPark", p);
                    editor.putInt("logOff", o);
                    editor.apply();
                    Toast.makeText(context, context.getString(R.string.msg_config_saved), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(context, context.getString(R.string.msg_error_prefix) + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                return;
            default:
                boolean autoLock = compoundButton.isChecked();
                BikeHelper.pairingInProgress = autoLock;

                RadioGroup rgGroup = (RadioGroup) view2;

                int checkedId = rgGroup.getCheckedRadioButtonId();
                int modeType;
                // rb_lock_delay maps to 1 and rb_lock_far to 2. Anything else, including no
                // selection (-1), maps to 0.
                if (checkedId == R.id.rb_lock_delay) {
                    modeType = 1;
                } else {
                    modeType = rgGroup.getCheckedRadioButtonId() == R.id.rb_lock_far ? 2 : 0;
                }
                BikeHelper.connectAttempts = modeType;

                Spinner spLockTime = (Spinner) view1;

                int selPos = spLockTime.getSelectedItemPosition();
                // The spinner position indexes the int array; for example, position 1 of {1, 5,
                // 10} stores 5. With nothing selected the position is -1, and the indexing throws,
                // uncaught here.
                int timeVal = ((int[]) obj)[selPos];
                BikeHelper.connectionMode = timeVal;

                SharedPreferences sharedPreferences2 = context.getSharedPreferences("BikeFreqPrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor2 = sharedPreferences2.edit();
                editor2.putBoolean("isAutoLockBike", autoLock);
                // autoLockDelayMinutes stores the chosen array value as is, with no unit
                // conversion here.
                editor2.putInt("autoLockMode", BikeHelper.connectAttempts);
                editor2.putInt("autoLockDelayMinutes", BikeHelper.connectionMode);
                editor2.apply();
                Toast.makeText(context, context.getString(R.string.msg_config_saved), Toast.LENGTH_SHORT).show();
        }
    }
}
