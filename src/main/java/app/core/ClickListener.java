package app.core;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.du.dtc.bike.activity.AdvancedActivity;
import com.du.dtc.bike.activity.VehicleConfigActivity;

/**
 * Dialog buttons. Kind 1: "restart now" after a restore, which starts the app again from its
 * launcher screen on a new task. Kind 4: the confirmed restart of the bike from the vehicle
 * screen; the bike is expected to drop the link and come back (MultiTargetHandler 5 follows the
 * state), and TaskRunner 26 reports a failure after 20 s.
 */
public final class ClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object host;

    public ClickListener(int kind, Object host) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 1: {
                AdvancedActivity activity = ((RestoreDialogHost) host).activity;
                Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
                if (launch != null) {
                    launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(launch);
                }
                activity.finishAffinity();
                break;
            }
            default: {
                VehicleConfigActivity activity = (VehicleConfigActivity) host;
                try {
                    BleManager manager = BleManager.getInstance();
                    manager.enqueueCommand("CMD_RESTART_BIKE", new BleCommandTask(manager, 25));
                } catch (Exception e) {
                    Toast.makeText(activity, "Lỗi gửi lệnh: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
                AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                AlertParams params = builder.params;
                params.title = "Khởi động lại xe";
                params.message = "Đã gửi lệnh khởi động lại, đang chờ xe tắt...";
                params.cancelable = false;
                activity.connectionDialog = builder.show();
                activity.currentStep = 1;
                activity.taskRunner = new TaskRunner(26, activity);
                activity.handler.postDelayed(activity.taskRunner, 20000);
                break;
            }
        }
    }
}
