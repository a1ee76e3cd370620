/*
 * One click-listener class serves several start-screen controls, and the integer action fixed at
 * construction decides what a click does. Every branch works through the hosting StartActivity:
 * its bike repository for the saved device address and mode, runWithPermissions for tasks that
 * need permissions, its views, and activity navigation. Any action outside 0 through 8 opens the
 * borrow-import screen.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.du.dtc.bike.BikeBackgroundService;
import com.du.dtc.bike.R;
import com.du.dtc.bike.activity.AdvancedActivity;
import com.du.dtc.bike.activity.MainActivity;
import com.du.dtc.bike.activity.StartActivity;
import com.du.dtc.bike.borrow.BorrowImportActivity;
import com.du.dtc.bike.log.BleDebugLogger;
import com.du.dtc.bike.model.ConnectionState;

public final class StartScreenClickListener implements View.OnClickListener {
        public final int action;
        public final StartActivity activity;

        public StartScreenClickListener(StartActivity activity, int action) {
            this.action = action;
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            StartActivity activity = this.activity;
            switch (action) {
                case 0: {
                    String lastMac = activity.bikeRepository.getSavedMac();
                    // Nothing happens until a device address has been saved.
                    if (lastMac != null) {
                        String currentMode = this.activity.bikeRepository.getModeFor(lastMac);
                        String nextMode = null;

                        // Toggles between the two known modes: READ_ONLY_V2 becomes PARALLEL_V2
                        // and the reverse. Any other stored mode, including null, leaves nextMode
                        // null, so the click does nothing.
                        if ("READ_ONLY_V2".equals(currentMode)) {
                            nextMode = "PARALLEL_V2";
                        } else if ("PARALLEL_V2".equals(currentMode)) {
                            nextMode = "READ_ONLY_V2";
                        }

                        if (nextMode != null) {
                            // The mode is saved first, then shown in the label, and only then does
                            // a ModeTask with variant 1 run behind the permission check.
                            activity.bikeRepository.saveMode(lastMac, nextMode);
                            activity.tvMode.setText(activity.getString(R.string.label_mode_prefix) + " " + nextMode);
                            activity.runWithPermissions(new ModeTask(activity, lastMac, 1));
                        }
                    }
                    break;
                }

                case 1: {
                    // Cases 1 and 2 both start a BikeScanTask behind the permission check and
                    // differ only in the variant number passed.
                    activity.runWithPermissions(new BikeScanTask(activity, 1));
                    break;
                }

                case 2: {
                    activity.runWithPermissions(new BikeScanTask(activity, 2));
                    break;
                }

                case 3: {
                    ActivityHelper.open(activity);
                    break;
                }

                case 4: {
                    ConnectionState state = this.activity.connectionState;
                    // When connected or waiting for pairing, the click is a full manual
                    // disconnect. The flag and the time are stored, the repository disconnects and
                    // the background service is stopped.
                    if (state == ConnectionState.READY || state == ConnectionState.PAIRING_REQUIRED) {
                        // apply writes to disk asynchronously.
                        activity.getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE)
                                .edit()
                                .putBoolean("is_manual_disconnected", true)
                                .putLong("last_manual_disconnect_at", System.currentTimeMillis())
                                .apply();
                        this.activity.bikeRepository.disconnect();
                        this.activity.stopService(new Intent(this.activity, BikeBackgroundService.class));
                        Toast.makeText(this.activity, this.activity.getString(R.string.toast_disconnected_completely), Toast.LENGTH_SHORT).show();
                    } else if (state == ConnectionState.CONNECTING || state == ConnectionState.AUTHENTICATING) {
                        // While a connection or authentication is in progress, the click only
                        // shows a wait message.
                        Toast.makeText(activity, activity.getString(R.string.toast_connecting_wait), Toast.LENGTH_SHORT).show();
                    } else {
                        // Any other state is treated as a reconnect request. The manual-disconnect
                        // flag is cleared first, and a ModeTask with variant 0 runs only when a
                        // non-empty saved address exists.
                        activity.getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE)
                                .edit()
                                .putBoolean("is_manual_disconnected", false)
                                .apply();
                        String lastMacAddress = this.activity.bikeRepository.getSavedMac();
                        if (lastMacAddress != null && !lastMacAddress.isEmpty()) {
                            activity.runWithPermissions(new ModeTask(this.activity, lastMacAddress, 0));
                        }
                    }
                    break;
                }

                case 5: {
                    // Hides the intro guide and reveals the app bar and main layout.
                    this.activity.introGuide.setVisibility(View.GONE);
                    this.activity.appBar.setVisibility(View.VISIBLE);
                    this.activity.mainUiLayout.setVisibility(View.VISIBLE);
                    break;
                }

                case 6: {
                    Intent intent = new Intent(activity, AdvancedActivity.class);
                    intent.putExtra("from_start", true);
                    activity.startActivity(intent);
                    break;
                }

                case 7: {
                    BleDebugLogger.showLogs(activity);
                    break;
                }

                case 8: {
                    Intent mainIntent = new Intent(activity, MainActivity.class);
                    // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task and
                    // clears the activities above it instead of stacking a new one. finish then
                    // removes this start screen.
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(mainIntent);
                    activity.finish();
                    break;
                }

                default: {
                    // The default case covers every action number not listed above.
                    Intent intent = new Intent(activity, BorrowImportActivity.class);
                    activity.startActivity(intent);
                    break;
                }
            }
        }
    }
