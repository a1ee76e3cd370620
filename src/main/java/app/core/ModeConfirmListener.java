package app.core;

import android.view.View;

import com.du.dtc.bike.activity.StartActivity;

/**
 * The positive button of the connection-mode dialog: parallel mode (PARALLEL_V2) for firmware
 * that supports it, otherwise independent mode (CONTROL_V2, the app controls the bike after
 * authentication). Saves the bike and the mode, closes the dialog and connects.
 */
public final class ModeConfirmListener implements View.OnClickListener {
    public final StartActivity activity;
    public final boolean isParallel;
    public final String address;
    public final ConnectionDialog dialog;

    public ModeConfirmListener(StartActivity activity, boolean isParallel, String address, ConnectionDialog dialog) {
        this.activity = activity;
        this.isParallel = isParallel;
        this.address = address;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        ModeDialogListener.saveAndConnect(activity, address, isParallel ? "PARALLEL_V2" : "CONTROL_V2");
    }
}
