package app.core;

import android.content.Context;
import android.content.DialogInterface;

import com.du.dtc.bike.activity.StartActivity;

/**
 * The read-only button of the connection-mode dialog (kind 0 for parallel-capable firmware, 1 for
 * the others; both save READ_ONLY_V2): the app only reads the bike's data.
 */
public final class ModeDialogListener implements DialogInterface.OnClickListener {
    public final StartActivity activity;
    public final String address;
    public final int kind;

    public ModeDialogListener(StartActivity activity, String address, int kind) {
        this.activity = activity;
        this.address = address;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        saveAndConnect(activity, address, "READ_ONLY_V2");
    }

    /** Makes the picked device the saved bike with the chosen mode and connects it. */
    public static void saveAndConnect(StartActivity activity, String address, String mode) {
        String previous = BleManager.getSavedMac();
        if (previous != null && !previous.equalsIgnoreCase(address)) {
            activity.bikeRepository.disconnect();
        }
        BleManager.saveMacAddress(address);
        BleManager.saveMode(address, mode);
        activity.getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE).edit().putBoolean("is_manual_disconnected", false).apply();
        activity.tvMode.setText(activity.getString(com.du.dtc.bike.R.string.label_mode_prefix) + " " + mode);
        activity.connectToBike();
    }
}
