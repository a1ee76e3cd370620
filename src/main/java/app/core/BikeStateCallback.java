/*
 * Reacts to Bluetooth and connection events for the start screen, with the constructor's kind
 * deciding how onChanged reads its value. kind 0 takes a ConnectionState, 1 an Integer RSSI, 2 a
 * Boolean auth flag, and any other kind a list of DiscoveredBike scan results. Each branch writes
 * its value into fields of the shared StartActivity, then refreshes the views that depend on it.
 * Kinds 0 and 2 can also move on to the main screen once a saved bike is present. onActivityResult
 * handles the return from a Bluetooth-enable request, whatever the kind.
 */
package app.core;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.Observer;

import com.du.dtc.bike.MyBikeApp;
import com.du.dtc.bike.R;
import com.du.dtc.bike.activity.StartActivity;
import com.du.dtc.bike.model.ConnectionState;
import com.du.dtc.bike.model.DiscoveredBike;

import java.util.Iterator;
import java.util.List;

/**
 * One class serves as both a LiveData observer and an activity-result callback. The same instance
 * can be registered for either role, and kind is only read in onChanged.
 */
public final class BikeStateCallback implements Observer, ActivityResultCallback {

    public final int kind;
    public final StartActivity activity;

    public BikeStateCallback(StartActivity startActivity, int kind) {
        this.kind = kind;
        this.activity = startActivity;
    }

    @Override
    public void onActivityResult(Object value) {
        // The result itself is not inspected; Bluetooth being on now is judged by asking the
        // adapter state directly.
        ActivityResult resultData = (ActivityResult) value;
        StartActivity startActivity = this.activity;
        if (startActivity.bikeRepository != null && EdgeToEdgeHelper.isBluetoothEnabled(MyBikeApp.instance)) {
            Toast.makeText(startActivity, startActivity.getString(R.string.toast_bluetooth_enabled), Toast.LENGTH_SHORT).show();
            // The pending action is cleared before it runs, so it fires at most once even if
            // another result arrives. With no pending action the default is to connect.
            Runnable runnable = startActivity.pendingAction;
            startActivity.pendingAction = null;
            if (runnable != null) {
                runnable.run();
                return;
            } else {
                startActivity.connectToBike();
                return;
            }
        }
        // Reached when the repository is null or Bluetooth is still off.
        Toast.makeText(startActivity, startActivity.getString(R.string.toast_bluetooth_required), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onChanged(Object value) {
        switch (this.kind) {
            case 0:
                ConnectionState connectionState = (ConnectionState) value;
                StartActivity stateActivity = this.activity;
                // The state is stored before updateStatusText so the status line reads the new
                // value.
                stateActivity.connectionState = connectionState;
                stateActivity.updateStatusText();
                stateActivity.bikeRepository.getClass();
                String savedMac = BleManager.getSavedMac();
                // With a saved MAC, the mode label and the forget and connect controls are shown.
                // The switch-mode button appears only for modes READ_ONLY_V2 and PARALLEL_V2; any
                // other mode, including null, hides it.
                if (savedMac != null) {
                    stateActivity.bikeRepository.getClass();
                    String mode = BleManager.getModeFor(savedMac);
                    stateActivity.tvMode.setText(stateActivity.getString(R.string.label_mode_prefix) + " " + mode);
                    View forgetButton = stateActivity.btnForgetBike;
                    if (forgetButton != null) {
                        forgetButton.setVisibility(View.VISIBLE);
                    }
                    View connectContainer = stateActivity.btnConnectContainer;
                    if (connectContainer != null) {
                        connectContainer.setVisibility(View.VISIBLE);
                    }
                    if (stateActivity.btnSwitchMode != null) {
                        if (!"READ_ONLY_V2".equals(mode) && !"PARALLEL_V2".equals(mode)) {
                            stateActivity.btnSwitchMode.setVisibility(View.GONE);
                        } else {
                            stateActivity.btnSwitchMode.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    stateActivity.tvMode.setText(stateActivity.getString(R.string.label_no_saved_bike));
                    View forgetButton = stateActivity.btnForgetBike;
                    if (forgetButton != null) {
                        forgetButton.setVisibility(View.GONE);
                    }
                    View connectContainer = stateActivity.btnConnectContainer;
                    if (connectContainer != null) {
                        connectContainer.setVisibility(View.GONE);
                    }
                    View switchButton = stateActivity.btnSwitchMode;
                    if (switchButton != null) {
                        switchButton.setVisibility(View.GONE);
                    }
                }
                ImageView imageView = stateActivity.btnConnect;
                if (imageView != null && stateActivity.tvConnectLabel != null) {
                    // READY and PAIRING_REQUIRED both count as connected here: red icon and a
                    // disconnect label. Every other state gets green and connect.
                    if (connectionState == ConnectionState.READY || connectionState == ConnectionState.PAIRING_REQUIRED) {
                        imageView.setColorFilter(stateActivity.getColor(R.color.accent_red));
                        stateActivity.tvConnectLabel.setText(stateActivity.getString(R.string.btn_disconnect));
                    } else {
                        imageView.setColorFilter(stateActivity.getColor(R.color.accent_green));
                        stateActivity.tvConnectLabel.setText(stateActivity.getString(R.string.btn_connect));
                    }
                }
                // Leaves for the main screen only when ready, a bike is saved and no freeze
                // warning is pending. Clearing every queued uiHandler message first stops delayed
                // tasks from running after the switch.
                if (!stateActivity.freezeWarningPending && connectionState == ConnectionState.READY && savedMac != null) {
                    stateActivity.uiHandler.removeCallbacksAndMessages(null);
                    stateActivity.openMainActivity(false);
                    return;
                }
                return;
            case 1:
                Integer rssi = (Integer) value;
                StartActivity rssiActivity = this.activity;
                // Stores the RSSI and reuses the same status-text refresh as the connection
                // branch.
                rssiActivity.signalRssi = rssi;
                rssiActivity.updateStatusText();
                return;
            case 2:
                Boolean authenticated = (Boolean) value;
                StartActivity authActivity = this.activity;
                authActivity.iconAuth.setImageResource(R.drawable.blue);
                // Boolean.TRUE.equals treats null as not authenticated. Authentication also opens
                // the main screen under the same freeze-warning and saved-MAC conditions as the
                // connection branch.
                if (Boolean.TRUE.equals(authenticated)) {
                    authActivity.iconAuth.setColorFilter(authActivity.getColor(R.color.accent_green));
                    authActivity.tvAuthLabel.setText(authActivity.getString(R.string.state_authenticated));
                    authActivity.tvAuthLabel.setTextColor(authActivity.getColor(R.color.accent_green));
                    if (!authActivity.freezeWarningPending) {
                        authActivity.bikeRepository.getClass();
                        if (BleManager.getSavedMac() != null) {
                            authActivity.openMainActivity(false);
                            return;
                        }
                        return;
                    }
                    return;
                }
                authActivity.iconAuth.setColorFilter(authActivity.getColor(R.color.text_main));
                authActivity.tvAuthLabel.setText(authActivity.getString(R.string.btn_label_auth));
                authActivity.tvAuthLabel.setTextColor(authActivity.getColor(R.color.text_main));
                return;
            default:
                List list = (List) value;
                StartActivity scanActivity = this.activity;
                // allDevices keeps the raw scan objects, while visibleDevices holds the display
                // strings the adapter shows. The two are rebuilt together in list order, so
                // positions match.
                scanActivity.allDevices.clear();
                scanActivity.allDevices.addAll(list);
                scanActivity.visibleDevices.clear();
                Iterator iterator = list.iterator();
                while (iterator.hasNext()) {
                    DiscoveredBike discoveredBike = (DiscoveredBike) iterator.next();
                    // A null or empty name falls back to "Unknown Bike". For example, no name,
                    // address X and RSSI -60 give "Unknown Bike\nX (RSSI: -60)".
                    scanActivity.visibleDevices.add((discoveredBike.getName() != null && !discoveredBike.getName().isEmpty() ? discoveredBike.getName() : "Unknown Bike") + "\n" + discoveredBike.getAddress() + " (RSSI: " + discoveredBike.getRssi() + ")");
                }
                scanActivity.deviceAdapter.notifyDataSetChanged();
                return;
        }
    }
}
