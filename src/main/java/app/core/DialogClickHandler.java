/*
 * Routes clicks from many dialogs through one listener: type picks the action, and target and data
 * are cast to whatever that action expects, so each creator must pair the right objects with its
 * type number. The actions open an About link, restore a backup, rename the bike over BLE, switch
 * theme or language and restart the activity, confirm a chosen backup, run a list task, disconnect
 * a borrowed bike, or save a reminder choice. Cases 1 and 6 start new threads; the others run on
 * the thread that delivers the click.
 */
package app.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;

import com.du.dtc.bike.BikeBackgroundService;
import com.du.dtc.bike.R;
import com.du.dtc.bike.activity.AboutActivity;
import com.du.dtc.bike.activity.AdvancedActivity;
import com.du.dtc.bike.borrow.BorrowQrActivity;

import java.util.ArrayList;
import java.util.List;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
    public final int type;
    public final Object target;
    public final Object data;

    public DialogClickHandler(Object target, int type, Object data) {
        this.type = type;
        this.target = target;
        this.data = data;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Object target = this.target;
        switch (type) {
            case 0:
                ((AboutActivity) target).openLink((String) data);
                break;

            case 1:
                AdvancedActivity act = (AdvancedActivity) target;
                Uri uri = (Uri) data;
                // Khởi tạo ProgressDialog để hiển thị khi đang phục hồi dữ liệu
                ProgressDialog pd = new ProgressDialog(act);
                pd.setMessage(act.getString(R.string.msg_restore_progress));
                pd.setCancelable(false);
                pd.show();

                // The progress dialog is shown before the guest check, so both paths below get it:
                // the refusal runnable receives host and pd, and the restore runnable receives
                // host.
                RestoreDialogHost host = new RestoreDialogHost(act, pd);

                // Kiểm tra xe mượn
                if (BikeHelper.isBorrowedGuest(act)) {
                    // A borrowed bike blocks the restore: a DispatchRunnable of kind 1 carrying
                    // the fixed message runs on the UI thread, and no restore thread is started.
                    act.runOnUiThread(new DispatchRunnable(host, pd, "Không thể phục hồi dữ liệu khi đang dùng xe mượn", 1));
                    return;
                }

                // The restore from uri runs on a new thread, so onClick returns at once while the
                // non-cancelable progress dialog stays on screen.
                DispatchRunnable restoreRunnable = new DispatchRunnable(act, uri, host, 2);
                new Thread(restoreRunnable).start();
                break;

            case 2:
                AdvancedActivity act1 = (AdvancedActivity) target;
                String newName = ((EditText) data).getText().toString().trim();
                // A blank or whitespace-only name is dropped without a toast.
                if (!newName.isEmpty()) {
                    try {
                        BleManager manager = BleManager.getInstance();
                        manager.enqueueCommand("SET_BIKE_NAME", new ActivityMessage(manager, 4, newName));
                        // The cached name changes as soon as the command is queued, not when the
                        // bike replies. It is skipped while bikeData is null.
                        if (BikeBackgroundService.bikeData != null) BikeBackgroundService.bikeData.name = newName;
                        Toast.makeText(act1, act1.getString(R.string.msg_rename_sent), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Toast.makeText(act1, act1.getString(R.string.msg_error_prefix) + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case 3:
                AdvancedActivity act2 = (AdvancedActivity) target;
                RadioGroup group = (RadioGroup) data;

                int checkedId = group.getCheckedRadioButtonId();
                // Any id other than the light button, including -1 when nothing is checked, saves
                // dark.
                String themePref = (checkedId == R.id.rb_theme_light) ? "light" : "dark";

                act2.getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE)
                        .edit()
                        .putString("theme_pref", themePref)
                        .apply();

                if ("light".equals(themePref)) {
                    ThemeUtils.setNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                } else {
                    ThemeUtils.setNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                }

                Toast.makeText(act2, act2.getString(R.string.msg_theme_applied), Toast.LENGTH_SHORT).show();

                // The activity is finished and restarted with its own intent so it is rebuilt
                // under the new mode. The zero transitions on both sides hide the swap.
                Intent themeIntent = act2.getIntent();
                act2.finish();
                act2.overridePendingTransition(0, 0);
                act2.startActivity(themeIntent);
                act2.overridePendingTransition(0, 0);
                break;

            case 4:
                AdvancedActivity act3 = (AdvancedActivity) target;
                // which is the tapped row, so data must be the same array the dialog listed; for
                // example, row 1 picks the second code.
                String langCode = ((String[]) data)[which];

                act3.getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE)
                        .edit()
                        .putString("app_language", langCode)
                        .apply();

                // The code is saved, applied and the messages are reloaded before the restart, so
                // the new activity starts with all three done.
                EdgeToEdgeHelper.applyLanguage(langCode);

                BikeMessages.loadLocalized(act3);

                // Close the dialog, then restart the activity
                dialog.dismiss();
                Intent restartIntent = act3.getIntent();
                act3.finish();
                act3.overridePendingTransition(0, 0);
                act3.startActivity(restartIntent);
                act3.overridePendingTransition(0, 0);
                break;

            case 5:
                ((AdvancedActivity) target).confirmRestore(((List<BackupOption>) data).get(which).value);
                break;

            case 6:
                // Here target is the list and data is the Context. The work runs on a new thread.
                ActivityMessage dispatchRunnable3 = new ActivityMessage((ArrayList) target, 9, (Context) data);
                new Thread(dispatchRunnable3).start();
                break;

            case 7:
                BleManager bleManager = (BleManager) data;
                BorrowQrActivity activity = (BorrowQrActivity) target;

                try {
                    SharedPreferences prefs = activity.getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE);
                    // The flag is written before the GATT disconnect and the service stop. If
                    // either later step throws, the flag stays saved and the failure toast shows.
                    prefs.edit().putBoolean("is_manual_disconnected", true).apply();
                    bleManager.disconnectGatt(true, true);

                    // Tắt dịch vụ nền
                    Intent stopIntent = new Intent(activity, BikeBackgroundService.class);
                    activity.stopService(stopIntent);
                    Toast.makeText(activity, activity.getString(R.string.borrow_toast_disconnected_completely), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(activity, activity.getString(R.string.borrow_toast_cannot_disconnect_bike), Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                // Default: target is the checkbox and data the preferences. This code only ever
                // sets the hide flag to true and never clears it.
                CheckBox chkDontAsk = (CheckBox) target;
                if (chkDontAsk.isChecked()) {
                    ((SharedPreferences) data)
                            .edit().putBoolean("hide_datbike_running_reminder", true).apply();
                }
                dialog.dismiss();
                break;
        }
    }
}
