/*
 * Forget-bike flow. open checks for a saved MAC and shows a confirmation dialog whose positive
 * button calls forget with that MAC. forget ends a borrowed-bike session or forgets the owner's
 * bike, then resets the manual-disconnect flag, stops the background service and shows a toast.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.du.dtc.bike.BikeBackgroundService;
import com.du.dtc.bike.R;

/** "Forget bike": after a confirmation, drops the saved bike, its PIN, token and mode, and stops the service. */
public final class ActivityHelper {

    private ActivityHelper() {
    }

    public static void open(Activity activity) {
        String mac = BleManager.getSavedMac();
        // Without a saved bike no dialog is built; only a short toast explains why.
        if (mac == null) {
            Toast.makeText(activity, activity.getString(R.string.label_no_saved_bike), Toast.LENGTH_SHORT).show();
            return;
        }
        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        builder.params.title = activity.getString(R.string.action_forget_bike_title);
        builder.params.message = activity.getString(R.string.forget_bike_confirm_message, mac);
        // The lambda captures this mac, so forget acts on the MAC shown in the message.
        builder.setPositiveButton(activity.getString(R.string.forget_bike_confirm_yes), (dialog, which) -> forget(activity, mac));
        // A null listener means the negative button only closes the dialog.
        builder.setNegativeButton(activity.getString(R.string.forget_bike_confirm_no), null);
        builder.show();
    }

    static void forget(Activity activity, String mac) {
        // For a borrowed bike the GATT link is dropped first, and then the borrowed MAC is
        // cleared.
        if (BikeHelper.isBorrowedGuest(activity)) {
            // a borrowed bike: drop the borrow and bring back the owner's own saved bike
            BleManager.getInstance().disconnectGatt(true, true);
            BikeHelper.clearBorrowedMac(activity, mac);
        } else {
            BleManager.getInstance().forgetBike();
        }
        // The stored is_manual_disconnected flag is set back to false in both branches.
        activity.getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE).edit().putBoolean("is_manual_disconnected", false).apply();
        activity.stopService(new Intent(activity, BikeBackgroundService.class));
        Toast.makeText(activity, activity.getString(R.string.forget_bike_done), Toast.LENGTH_SHORT).show();
    }
}
