/*
 * One dialog button listener whose action code decides what the owner and the three arguments are.
 * Code 0 saves two switches and a seek bar, and code 2 validates and saves two intervals. Both
 * write the values into BikeHelper static fields and then copy those fields into the
 * "BikeFreqPrefs" preferences. Code 1 sends a distance limit picked by list index. Any other code
 * reports an unsupported device and closes a Bluetooth GATT connection at most once per shared
 * flag.
 */
package app.core;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.du.dtc.bike.R;
import com.du.dtc.bike.activity.AdvancedActivity;

import java.util.concurrent.atomic.AtomicBoolean;

public final class DialogActionListener implements DialogInterface.OnClickListener {
   public final int action;
   public final Object activity;
   public final Object firstArg;
   public final Object secondArg;
   public final Object thirdArg;

   public DialogActionListener(Object activity, Object firstArg, Object secondArg, Object thirdArg, int action) {
      this.action = action;
      this.activity = activity;
      this.firstArg = firstArg;
      this.secondArg = secondArg;
      this.thirdArg = thirdArg;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      Object first = this.firstArg;
      Object second = this.secondArg;
      Object owner = this.activity;
      Object third = this.thirdArg;
      Context context;
      SharedPreferences prefs;
      float ratio;
      SharedPreferences.Editor editor;
      // Each branch casts owner and the three arguments to its own types, so they must be built to
      // match the action code.
      switch(this.action) {
      case 0:
         context = (Context)owner;
         boolean enabled;
         if(((SwitchCompat)first).isChecked()) {
            enabled = true;
         } else {
            enabled = false;
         }

         BikeHelper.backgroundScanEnabled = enabled;
         if(((SwitchCompat)second).isChecked()) {
            enabled = true;
         } else {
            enabled = false;
         }

         BikeHelper.debugLogging = enabled;
         // Seek bar progress is offset by 30 and read as a percentage: progress 0 gives 0.30 and
         // progress 70 gives 1.00.
         ratio = (float)(((SeekBar)third).getProgress() + 30);
         BikeHelper.fontScaleThreshold = ratio / 100.0F;
         // Preferences are written from the static fields just set, so memory and storage hold the
         // same values; apply saves asynchronously.
         prefs = context.getSharedPreferences("BikeFreqPrefs", Context.MODE_PRIVATE);
         editor = prefs.edit();
         enabled = BikeHelper.backgroundScanEnabled;
         editor.putBoolean("isActiveSpeekAction", enabled);
         enabled = BikeHelper.debugLogging;
         editor.putBoolean("isActiveSpeekAlarm", enabled);
         ratio = BikeHelper.fontScaleThreshold;
         editor.putFloat("ttsVolumeRatio", ratio);
         editor.apply();
         Toast.makeText(context, context.getString(R.string.msg_config_saved), Toast.LENGTH_SHORT).show();
         break;
      case 1:
         context = (Context)owner;
         // which is the chosen row and indexes both the int codes in first and the labels in
         // third, so the two arrays must line up.
         int limitCode = ((int[])first)[which];
         BleManager bleManager = (BleManager)second;
         // An invalid code sends no command, yet the toast below still names the label and the
         // dialog still closes.
         if(BleManager.isValidCode(limitCode)) {
            // Code 3, for example, sends "SET_DISTANCE_LIMIT_3".
            String command = "SET_DISTANCE_LIMIT_" + limitCode;
            BleCommandAction commandAction = new BleCommandAction(bleManager, limitCode, 0);
            bleManager.enqueueCommand(command, commandAction);
         }

         String[] labels = (String[])third;
         Toast.makeText(context, context.getString(R.string.msg_distance_limit_sent, new Object[]{labels[which]}), Toast.LENGTH_SHORT).show();
         dialog.dismiss();
         break;
      case 2:
         context = (Context)owner;
         SwitchCompat backgroundSwitch = (SwitchCompat)first;
         EditText activeIntervalText = (EditText)second;
         EditText backgroundIntervalText = (EditText)third;

         try {
            boolean allowBackground = backgroundSwitch.isChecked();
            // The globals change only after validation. If a value fails to parse or is not
            // positive, nothing is assigned and nothing is saved.
            double activeSeconds = Double.parseDouble(activeIntervalText.getText().toString());
            // Fractions are allowed here: "1.5" gives 1500 ms, while anything under 0.001
            // truncates to 0 and is rejected below.
            int activeMs = (int)(activeSeconds * 1000.0D);
            int backgroundSeconds = Integer.parseInt(backgroundIntervalText.getText().toString());
            // Only whole seconds parse here, so "2.5" throws and is reported with the error
            // prefix. Inputs above 2,147,483 are rejected because the result would not fit in an int.
            long backgroundMs = backgroundSeconds * 1000L;
            if(activeMs <= 0 || backgroundMs <= 0 || backgroundMs > Integer.MAX_VALUE) {
               throw new Exception(context.getString(R.string.msg_value_must_be_greater_than_zero));
            }
            BikeHelper.sessionActive = allowBackground;
            BikeHelper.fastScanIntervalMs = activeMs;
            BikeHelper.minuteIntervalMs = (int)backgroundMs;

            prefs = context.getSharedPreferences("BikeFreqPrefs", Context.MODE_PRIVATE);
            editor = prefs.edit();
            allowBackground = BikeHelper.sessionActive;
            editor.putBoolean("isAllowRunningInBackground", allowBackground);
            int interval = BikeHelper.fastScanIntervalMs;
            editor.putInt("pollActive", interval);
            interval = BikeHelper.minuteIntervalMs;
            editor.putInt("pollBg", interval);
            editor.apply();
            Toast.makeText(context, context.getString(R.string.msg_config_saved), Toast.LENGTH_SHORT).show();
         } catch (Exception e) {
            // The toast shows the error prefix followed by the exception message, which for the
            // check above is the greater-than-zero text.
            StringBuilder builder = new StringBuilder();
            String prefix = context.getString(R.string.msg_error_prefix);
            builder = builder.append(prefix);
            String errorMessage = e.getMessage();
            builder = builder.append(errorMessage);
            String text = builder.toString();
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
         }
         break;
      default:
         BluetoothGatt gatt = (BluetoothGatt)third;
         dialog.dismiss();
         // Only the first click that flips the shared flag from false to true reports the error
         // and closes the GATT; the dialog is dismissed either way.
         if(((AtomicBoolean)owner).compareAndSet(false, true)) {
            Context appContext = (Context)second;
            String errorText = appContext.getString(R.string.err_unsupported_device_no_version);
            ((BikeLogDaoImpl)first).showDeviceError(errorText);

            // Disconnect comes before close, and a failure in either is ignored because the error
            // has already been shown.
            try {
               gatt.disconnect();
               gatt.close();
            } catch (Exception ignored) {
               ;
            }
         }
      }

   }
}
