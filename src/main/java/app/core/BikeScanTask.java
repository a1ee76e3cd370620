/*
 * Runs one of several StartActivity actions, chosen by the action code. Code 0 connects to the
 * bike, then runs and clears any pendingAction. Code 1 toggles a scan, and code 2 handles
 * authentication or a firmware lookup for the saved bike. Any other code, such as the 3 used by
 * the scan timeout, ends a scan that is still running and reports when nothing was found. The
 * static handler and pendingTimeout are shared by all instances, so a single timeout is tracked
 * across toggles.
 */
package app.core;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.du.dtc.bike.BikeBackgroundService;
import com.du.dtc.bike.R;
import com.du.dtc.bike.activity.StartActivity;

public final class BikeScanTask implements Runnable {
    public final int action;
    public final StartActivity activity;
    private static final Handler TIMEOUT_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Only one timeout is tracked: a manual stop removes it, and starting removes any old one
     * before posting a new one.
     */
    private static Runnable pendingTimeout;

    public BikeScanTask(StartActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        StartActivity activity = this.activity;
        switch (this.action) {
            case 0: {
                activity.connectToBike();
                Runnable pending = activity.pendingAction;
                // Cleared before running, so a pendingAction set during the run is kept for the
                // next connect rather than wiped.
                activity.pendingAction = null;
                if (pending != null) {
                    pending.run();
                }
                return;
            }
            case 1:
                if (activity.isScanning) {
                    TIMEOUT_HANDLER.removeCallbacks(pendingTimeout);
                    pendingTimeout = null;
                    activity.bikeRepository.stopScan();
                    activity.isScanning = false;
                    activity.tvScanLabel.setText(activity.getString(R.string.btn_label_scan));
                    activity.iconScan.setColorFilter(activity.getColor(R.color.text_sub));
                } else {
                    // Starting clears both device lists and refreshes the adapter, so results from
                    // a previous scan are not shown.
                    activity.allDevices.clear();
                    activity.visibleDevices.clear();
                    activity.deviceAdapter.notifyDataSetChanged();
                    activity.bikeRepository.startScan();
                    activity.isScanning = true;
                    activity.tvScanLabel.setText(activity.getString(R.string.state_scanning));
                    activity.iconScan.setColorFilter(activity.getColor(R.color.accent_cyan));
                    // Stop the scan after 15 seconds
                    TIMEOUT_HANDLER.removeCallbacks(pendingTimeout);
                    // The timeout is another instance with action 3, which falls to the default
                    // branch.
                    pendingTimeout = new BikeScanTask(activity, 3);
                    TIMEOUT_HANDLER.postDelayed(pendingTimeout, 15000L);
                }
                return;
            case 2: {
                String address = BleManager.getSavedMac();
                String protocol = BleManager.getModeFor(address);
                // With no saved address, a toast asks the user to pick a bike first.
                if (address == null) {
                    Toast.makeText(activity, activity.getString(R.string.toast_select_bike_first), Toast.LENGTH_SHORT).show();
                } else {
                    switch (protocol) {
                        // These modes look up firmware info for the address with the tag "xe".
                        case "PARALLEL_V2":
                        case "UNKNOWN":
                            activity.fetchFirmwareInfo(address, "xe");
                            break;
                        case "READ_ONLY_V2":
                        case "CONTROL_V2":
                            // The bike is logged in to in every mode. With a stored auth key, the
                            // background service gets FORCE_AUTH. authHandled is reset before the
                            // request goes out.
                            if (BleManager.hasAuthToken(address)) {
                                activity.authHandled = false;
                                Toast.makeText(activity, activity.getString(R.string.msg_sending_auth_command), Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(activity, BikeBackgroundService.class);
                                intent.setAction("FORCE_AUTH");
                                activity.startService(intent);
                                break;
                            }
                            // Without a stored token, the command goes through runWithConfirmation
                            // with a StartActivityTask of action 2.
                            activity.runWithConfirmation(new StartActivityTask(activity, address, 2));
                            break;
                        // Other protocol values do nothing.
                        default:
                            break;
                    }
                }
                return;
            }
            default:
                // Clears the shared reference, since when this run is the posted timeout it is the
                // very callback that reference points to.
                pendingTimeout = null;
                if (activity.isScanning) {
                    activity.bikeRepository.stopScan();
                    activity.isScanning = false;
                    activity.tvScanLabel.setText(activity.getString(R.string.btn_label_scan));
                    activity.iconScan.setColorFilter(activity.getColor(R.color.text_sub));
                    // The not-found dialog appears only when the scan ended with no devices and
                    // the activity is not finishing, so no dialog is shown on a closing window.
                    if (activity.allDevices.isEmpty() && !activity.isFinishing()) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                        builder.setTitle(R.string.dialog_title_bike_not_found);
                        AlertParams params = builder.params;
                        params.message = params.context.getText(R.string.dialog_msg_bike_not_found);
                        builder.setPositiveButton(R.string.dialog_btn_understood, null);
                        builder.show();
                    }
                }
                return;
        }
    }
}
