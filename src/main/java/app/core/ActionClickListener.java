/*
 * Handles clicks for the buttons of a VehicleConfigActivity. One listener class serves all of
 * them, and the action code given at construction chooses what a click does. Most codes open
 * another screen, some only after activity.blockIfRented lets the action through. The rest open a
 * date picker, close the activity, confirm a restart, rename the bike, or queue a time-sync
 * command on the BleManager singleton. Both fields are final, so a listener keeps its host and
 * action for its whole life.
 */
package app.core;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.IBinder;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.du.dtc.bike.BikeBackgroundService;
import com.du.dtc.bike.activity.AddCardActivity;
import com.du.dtc.bike.activity.SmartKeySetupActivity;
import com.du.dtc.bike.activity.TurnOffBmsActivity;
import com.du.dtc.bike.activity.VehicleConfigActivity;
import com.du.dtc.bike.borrow.BorrowQrActivity;

import java.util.Calendar;

public final class ActionClickListener implements android.view.View.OnClickListener {
    public final VehicleConfigActivity activity;
    /**
     * Selects the branch in onClick: 0 to 7 have their own cases, and 8 or any other value falls
     * into the time-sync branch.
     */
    public final int action;

    public ActionClickListener(VehicleConfigActivity activity, int action) {
        super();
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        VehicleConfigActivity activity = this.activity;

        switch (action) {
            case 0: {
                // The card screen opens only when blockIfRented returns false; its argument is the
                // label of the action being checked.
                if (!activity.blockIfRented("thêm thẻ NFC")) {
                    Intent intent = new Intent(activity, AddCardActivity.class);
                    activity.startActivity(intent);
                }

                break;
            }
            case 1: {
                activity.getClass();
                Intent intent = new Intent(activity, BorrowQrActivity.class);
                activity.startActivity(intent);

                break;
            }
            case 2: {
                VehicleConfigActivity configActivity = this.activity;
                configActivity.getClass();

                // The picker opens on the last seen timestamp when one is positive, otherwise on
                // today; zero or a negative value counts as not recorded.
                Calendar calendar = Calendar.getInstance();
                if (BikeHelper.lastSeenTimestamp > 0L) {
                    calendar.setTimeInMillis(BikeHelper.lastSeenTimestamp);
                }
                // The listener receives the same Calendar the dialog's initial year, month and day
                // are read from.
                BikeReleaseDateListener listener = new BikeReleaseDateListener(configActivity, calendar);
                DatePickerDialog dialog = new DatePickerDialog(
                        configActivity,
                        listener,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();

                break;
            }
            case 3: {
                activity.finish();
                break;
            }
            case 4: {
                activity.getClass();

                Intent intent = new Intent(activity, SmartKeySetupActivity.class);
                activity.startActivity(intent);

                break;
            }
            case 5: {
                if (!activity.blockIfRented("tắt pin")) {
                    Intent intent = new Intent(activity, TurnOffBmsActivity.class);
                    activity.startActivity(intent);
                }

                break;
            }
            case 6: {
                if (!activity.blockIfRented("khởi động lại xe")) {
                    if (!activity.blockIfRented("khởi động lại xe")) {
                        // The restart is not sent here: the positive button hands off to a
                        // ClickListener with code 4 on this host, and the negative button has no
                        // listener, so it only dismisses.
                        AlertDialogBuilder alertBuilder = new AlertDialogBuilder(activity);
                        AlertParams params = alertBuilder.params;
                        params.title = "Xác nhận khởi động lại";
                        String message = "Việc khởi động lại bo mạch chính (VCB) sẽ khiến xe tắt nguồn tạm thời vài giây. Bạn có chắc chắn muốn tiếp tục?";
                        params.message = message;
                        String positiveLabel = "Khởi động";
                        int listenerAction = 4;
                        VehicleConfigActivity host = activity;
                        ClickListener restartListener = new ClickListener(listenerAction, host);
                        alertBuilder.setPositiveButton(positiveLabel, restartListener);
                        alertBuilder.setNegativeButton("Hủy", null);
                        alertBuilder.show();
                    }
                }

                break;
            }
            case 7: {
                if (!activity.blockIfRented("đổi tên xe")) {
                    EditText nameEdit = activity.etBikeName;
                    Editable editable = nameEdit.getText();
                    // Trimmed first, so a name of only spaces counts as empty and surrounding
                    // spaces are never sent.
                    String name = editable.toString().trim();
                    if (name.isEmpty()) {
                        Toast.makeText(activity, "Vui lòng nhập tên xe!", Toast.LENGTH_SHORT).show();
                    } else if (name.length() > 20) {
                        Toast.makeText(activity, "Tên xe quá dài! Hãy đặt dưới 20 ký tự.", Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            BleManager bleManager = BleManager.getInstance();
                            bleManager.getClass();
                            // The rename goes out as an ActivityMessage with code 4 under the
                            // SET_BIKE_NAME key; enqueueCommand only queues it, so reaching the
                            // next line does not mean the bike accepted the name.
                            ActivityMessage task = new ActivityMessage(bleManager, 4, name);
                            bleManager.enqueueCommand("SET_BIKE_NAME", task);
                            // The cached bike data takes the new name right after queueing,
                            // without waiting for a reply; when no bike data is loaded, this step
                            // is skipped.
                            if (BikeBackgroundService.bikeData != null) BikeBackgroundService.bikeData.name = name;
                            Toast.makeText(activity, "✅ Đã gửi lệnh đổi tên thành: " + name, Toast.LENGTH_SHORT).show();
                            // Hiding the keyboard needs the token of the window holding the name
                            // field; if the service is unavailable, the keyboard just stays open.
                            Object systemService = activity.getSystemService("input_method");
                            if (systemService != null) {
                                InputMethodManager imm = (InputMethodManager) systemService;
                                EditText nameEdit2 = activity.etBikeName;
                                IBinder windowToken = nameEdit2.getWindowToken();
                                imm.hideSoftInputFromWindow(windowToken, 0);
                            }
                        } catch (Exception ex) {
                            Toast.makeText(activity, "Lỗi gửi lệnh: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                break;
            }
            case 8:
            default: {
                activity.getClass();
                try {
                    BleManager bleManager = BleManager.getInstance();
                    bleManager.getClass();
                    BleCommandTask task = new BleCommandTask(bleManager, 7);
                    bleManager.enqueueCommand("CMD_SYNC_TIME", task);
                    Toast.makeText(activity, "Đã gửi lệnh đồng bộ giờ", Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                    String str = ex.getMessage();
                    Toast.makeText(activity, "Lỗi: " + str, Toast.LENGTH_SHORT).show();
                }

                break;
            }
        }
    }
}
