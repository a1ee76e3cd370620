/*
 * Performs one of the main screen's actions, chosen by an integer id. Some ids open another
 * screen. Others pass a new instance with a different id to the activity's runGuarded. Id 6 works
 * out what the main button currently means and dispatches on it. Ids 7, 9 and 12 send a bike
 * command over BLE, only after prepareCommand and ensureConnected succeed. Any other id falls
 * through to the activity's default handler.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.du.dtc.bike.BikeBackgroundService;
import com.du.dtc.bike.R;
import com.du.dtc.bike.activity.AdvancedActivity;
import com.du.dtc.bike.activity.HealthActivity;
import com.du.dtc.bike.activity.MainActivity;
import com.du.dtc.bike.activity.StartActivity;
import com.du.dtc.bike.activity.TechInfoActivity;
import com.du.dtc.bike.activity.TripListActivity;
import com.du.dtc.bike.ble.BikeData;

public final class MainActionRunnable implements Runnable {

    public final MainActivity activity;

    /**
     * Chosen at construction and never changed, so each instance always performs the same action.
     */
    public final int actionId;

    public MainActionRunnable(MainActivity mainActivity, int actionId) {
        this.actionId = actionId;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        switch (this.actionId) {
            // Ids 0, 2 and 5 do no work themselves: they run ids 9, 7 and 12 through runGuarded.
            case 0: {
                mainActivity.runGuarded(new MainActionRunnable(mainActivity, 9));
                break;
            }
            case 1: {
                Intent intent = new Intent(mainActivity, (Class<?>) TripListActivity.class);
                mainActivity.startActivity(intent);
                break;
            }
            case 2: {
                mainActivity.runGuarded(new MainActionRunnable(mainActivity, 7));
                break;
            }
            case 3: {
                mainActivity.handleQuickAction();
                break;
            }
            case 4: {
                Intent intent = new Intent(mainActivity, (Class<?>) TripListActivity.class);
                mainActivity.startActivity(intent);
                break;
            }
            case 5: {
                mainActivity.runGuarded(new MainActionRunnable(mainActivity, 12));
                break;
            }
            case 6: {
                // The action comes from the button's tag, or else from its label.
                View view = mainActivity.mainActionButton;
                String action = "";
                if (view != null && view.getTag() != null) {
                    action = mainActivity.mainActionButton.getTag().toString();
                }
                BleManager bleManager = BleManager.getInstance();
                // The label is matched against both a fixed Vietnamese string and the localized
                // resource, so either text is recognized. A label that matches neither leaves the
                // action empty and nothing happens.
                if (action.isEmpty()) {
                    TextView textView = mainActivity.mainActionButton;
                    if (textView != null) {
                        String label = textView.getText().toString();
                        if (label.equals("Quét xe") || label.equals(mainActivity.getString(R.string.btn_label_scan)))
                            action = "scan";
                        else if (label.equals("Kết nối") || label.equals(mainActivity.getString(R.string.btn_label_connect)))
                            action = "connect";
                        else if (label.equals("Xác thực") || label.equals(mainActivity.getString(R.string.btn_label_auth)))
                            action = "auth";
                        else if (label.equals("Xem thông số") || label.equals(mainActivity.getString(R.string.btn_label_view_info)))
                            action = "view_info";
                        else if (label.equals("Mở khoá") || label.equals(mainActivity.getString(R.string.btn_label_unlock)))
                            action = "unlock";
                        else if (label.equals("Khoá xe") || label.equals(mainActivity.getString(R.string.btn_label_lock)))
                            action = "lock";
                        else if (label.equals("Tắt xe") || label.equals(mainActivity.getString(R.string.btn_label_power_off)))
                            action = "power_off";
                    }
                }
                // "health" is reachable only through the tag, since no label maps to it. Unknown
                // actions are ignored.
                switch (action) {
                    case "connect":
                        mainActivity.runGuarded(new MainActionRunnable(mainActivity, 11));
                        break;
                    case "auth":
                        // Auth, unlock and lock share LinkAndLockAction and differ only by the
                        // mode argument 0, 1 or 2.
                        mainActivity.runGuarded(new LinkAndLockAction(mainActivity, bleManager, 0));
                        break;
                    case "unlock":
                        mainActivity.runGuarded(new LinkAndLockAction(mainActivity, bleManager, 1));
                        break;
                    case "scan":
                        Intent intent = new Intent(mainActivity, (Class<?>) StartActivity.class);
                        // 67108864 is Intent.FLAG_ACTIVITY_CLEAR_TOP, so an existing start screen
                        // is brought back and the activities above it are closed.
                        intent.addFlags(67108864);
                        mainActivity.startActivity(intent);
                        break;
                    case "power_off":
                        mainActivity.runGuarded(new MainActionRunnable(mainActivity, 9));
                        break;
                    case "health":
                        mainActivity.startActivity(new Intent(mainActivity, (Class<?>) HealthActivity.class));
                        break;
                    case "view_info":
                        Toast.makeText(mainActivity, mainActivity.getString(R.string.msg_view_only_mode), Toast.LENGTH_SHORT).show();
                        break;
                    case "lock":
                        mainActivity.runGuarded(new LinkAndLockAction(mainActivity, bleManager, 2));
                        break;
                }
                break;
            }
            case 7: {
                mainActivity.prepareCommand();
                if (mainActivity.ensureConnected()) {
                    BikeData bikeData = BikeBackgroundService.bikeData;
                    // A nonzero PCB state is taken as already on. Missing bike data is treated as
                    // off, so the turn-on command is still sent.
                    if (bikeData != null && bikeData.pcbState != 0) {
                        Toast.makeText(mainActivity, mainActivity.getString(R.string.msg_bike_already_on), Toast.LENGTH_SHORT).show();
                        break;
                    } else {
                        // The service locator is activated before the turn-on command is sent.
                        BikeServiceLocator.getInstance(mainActivity).activate();
                        BleManager.getInstance().turnOnBike();
                        Toast.makeText(mainActivity, mainActivity.getString(R.string.msg_turning_on_remote), Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                break;
            }
            case 8: {
                mainActivity.startActivity(new Intent(mainActivity, (Class<?>) AdvancedActivity.class));
                break;
            }
            case 9: {
                mainActivity.prepareCommand();
                if (mainActivity.ensureConnected()) {
                    BleManager.getInstance().turnOffBike();
                    Toast.makeText(mainActivity, mainActivity.getString(R.string.msg_turning_off_bike), Toast.LENGTH_SHORT).show();
                    break;
                }
                break;
            }
            case 10: {
                mainActivity.startActivity(new Intent(mainActivity, (Class<?>) TechInfoActivity.class));
                break;
            }
            case 11:
                // A direct connection needs both a connector and a saved bike; otherwise the user
                // is sent to the start screen to scan.
                if (mainActivity.bikeConnector != null && mainActivity.hasSavedBike) {
                    // Clears the manual-disconnect flag before connecting, so the saved preference
                    // no longer reads as a manual disconnect.
                    mainActivity.getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE).edit().putBoolean("is_manual_disconnected", false).apply();
                    Toast.makeText(mainActivity, mainActivity.getString(R.string.msg_starting_connection), Toast.LENGTH_SHORT).show();
                    mainActivity.bikeConnector.startConnection();
                } else {
                    Intent intent = new Intent(mainActivity, (Class<?>) StartActivity.class);
                    intent.addFlags(67108864);
                    mainActivity.startActivity(intent);
                }
                break;
            case 12: {
                mainActivity.prepareCommand();
                if (mainActivity.ensureConnected()) {
                    BleManager bleManager = BleManager.getInstance();
                    bleManager.getClass();
                    // The find command is queued under its name rather than sent at once.
                    bleManager.enqueueCommand("CMD_FIND_BIKE", new BikeCommand(bleManager));
                    Toast.makeText(mainActivity, mainActivity.getString(R.string.msg_broadcasting_find), Toast.LENGTH_SHORT).show();
                    break;
                }
                break;
            }
            // Covers every id not listed above, including negative ones.
            default: {
                mainActivity.handleDefaultAction();
                break;
            }
        }
    }
}
