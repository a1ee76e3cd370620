package app.core;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.du.dtc.bike.R;
import com.du.dtc.bike.activity.AdvancedActivity;

/**
 * Kind 0: the restart confirmation of the advanced screen, which queues the restart write and
 * waits for the bike to drop the link.
 * Any other kind: the backup menu, where row 0 creates a backup file (ActivityMessage 8, off the
 * UI thread) and row 1 picks a file to restore.
 */
public final class BikeActionListener implements DialogInterface.OnClickListener {
    public final AdvancedActivity activity;
    public final int kind;

    public BikeActionListener(AdvancedActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AdvancedActivity activity = this.activity;
        switch (kind) {
            case 0: {
                try {
                    BleManager manager = BleManager.getInstance();
                    manager.enqueueCommand("CMD_RESTART_BIKE", new BleCommandTask(manager, 25));
                    // Waits for the bike to drop the link (MultiTargetHandler 6); AdvancedMenuRunnable 4
                    // closes the wait after 20 s.
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                    builder.params.title = activity.getString(R.string.action_restart_bike_title);
                    builder.params.message = activity.getString(R.string.msg_command_sent);
                    builder.params.cancelable = false;
                    activity.activeDialog = builder.show();
                    activity.currentSoundIndex = 1;
                    activity.backupHandler.postDelayed(new AdvancedMenuRunnable(activity, 4), 20000);
                } catch (Exception e) {
                    Toast.makeText(activity, activity.getString(R.string.msg_error_prefix) + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default: {
                if (which == 0) {
                    ProgressDialog progress = new ProgressDialog(activity);
                    progress.setMessage(activity.getString(R.string.option_create_backup));
                    progress.setCancelable(false);
                    progress.show();
                    new Thread(new ActivityMessage(activity, 8, new RestoreDialogHost(activity, progress))).start();
                } else {
                    activity.openFilePicker();
                }
                break;
            }
        }
    }
}
