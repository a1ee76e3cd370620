/*
 * Dispatches broadcasts for many registrations through one BroadcastReceiver class: the
 * constructor fixes a kind and a target, and onReceive casts the target to the type that kind
 * expects and updates it. Kinds 0 to 9 drive screens, the BLE manager and the background service
 * from card, auth, bond, adapter, battery and bike-data broadcasts, and any other kind logs
 * install-state extras and forwards them to registered handlers. Several branches read shared
 * static state (BytesParser.successCode, BikeBackgroundService.bikeData, the BleManager singleton)
 * rather than the intent, so they see whatever those hold when the broadcast arrives.
 */
package app.core;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.du.dtc.bike.BikeBackgroundService;
import com.du.dtc.bike.MyBikeApp;
import com.du.dtc.bike.R;
import com.du.dtc.bike.activity.AddCardActivity;
import com.du.dtc.bike.activity.AdvancedActivity;
import com.du.dtc.bike.activity.AuthActivity;
import com.du.dtc.bike.activity.HealthActivity;
import com.du.dtc.bike.activity.VehicleConfigActivity;
import com.du.dtc.bike.ble.BikeData;
import com.du.dtc.bike.model.ConnectionState;
import com.google.android.play.core.install.zza;

import java.util.HashSet;
import java.util.Iterator;

// Shared receiver; the behaviour is selected by kind and target.
public final class ActionReceiver extends BroadcastReceiver {
    /**
     * Selects the branch in onReceive; values 0 to 9 have their own cases, and every other value,
     * negatives included, takes the install-state branch.
     */
    public final int kind;
    /**
     * Must match the type its kind casts to: 0 AddCardActivity, 1 AdvancedActivity, 2
     * RefreshTarget, 3 AuthActivity, 4 BleManager, 5 BikeBackgroundService, 6 IntentHandler, 7
     * HealthActivity, 8 ChargingHost, 9 VehicleConfigActivity, otherwise ListenerRegistry; a
     * mismatch fails with ClassCastException on the first broadcast.
     */
    public final Object target;

    public ActionReceiver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch(this.kind) {
            case 0: {
                AddCardActivity activity = (AddCardActivity)this.target;
                // Moves the add-card flow from step 2 to 3 only when the shared
                // BytesParser.successCode is 1; in any other step, or with any other code, the
                // broadcast is ignored, so a repeat after success does nothing.
                if(activity.step == 2 && BytesParser.successCode == 1) {
                    activity.step = 3;
                    // Drops every pending callback and message on the activity's handler, so
                    // nothing queued during step 2 runs after the success screen is shown.
                    activity.handler.removeCallbacksAndMessages(null);
                    activity.titleText.setText(activity.getString(R.string.add_card_success_title));
                    activity.descriptionText.setText(activity.getString(R.string.add_card_success_desc));
                    activity.progressBar.setVisibility(View.GONE);
                    activity.actionButton.setText(activity.getString(R.string.btn_finish));
                    activity.actionButton.setVisibility(View.VISIBLE);
                    activity.retryButton.setVisibility(View.GONE);
                }
                return;
            }
            case 1: {
                // Mode and readiness come from the BleManager singleton, not the intent; only
                // READY counts as ready, and a null state counts as not ready.
                String mode = BleManager.getInstance().getCurrentMode();
                ConnectionState state = (ConnectionState) BleManager.getInstance().stateLive.getValue();
                boolean ready = state != null && state == ConnectionState.READY;

                AdvancedActivity activity = (AdvancedActivity)this.target;
                String currentMode = activity.currentDisplayMode;
                // Rebuilds the groups only when the displayed mode is unset or differs, or
                // readiness flipped; for example, an unchanged mode while still ready skips
                // refreshGroups.
                if(currentMode == null || !currentMode.equals(mode) || activity.isBikeReady != ready) {
                    activity.refreshGroups();
                }

                CompoundButton autoOnSwitch = activity.swAutoOn;
                if(autoOnSwitch != null) {
                    BikeData data = BikeBackgroundService.bikeData;
                    if(data != null) {
                        boolean idleOff = data.idleOff;
                        // The auto-on switch mirrors data.idleOff; isAutoOnDirty is true only
                        // while setChecked runs, so anything that reads the flag inside the change
                        // listener, which setChecked invokes synchronously, sees true for this
                        // update.
                        if(autoOnSwitch.isChecked() != idleOff) {
                            activity.isAutoOnDirty = true;
                            activity.swAutoOn.setChecked(idleOff);
                            activity.isAutoOnDirty = false;
                        }
                    }
                }

                if(activity.swAutoOff != null) {
                    BikeData data = BikeBackgroundService.bikeData;
                    if(data != null) {
                        boolean eceMode = data.eceMode;
                        Boolean lastConnected = activity.lastIsConnected;
                        // lastIsConnected holds a pending requested value for the auto-off switch.
                        // Example: it is TRUE and the bike still reports eceMode false, so the
                        // method returns and the switch stays as the user set it; once eceMode
                        // reads true the value is cleared and normal syncing resumes.
                        if(lastConnected != null) {
                            // Wait until the bike reports the requested value
                            if(eceMode != lastConnected.booleanValue()) {
                                return;
                            }

                            activity.lastIsConnected = null;
                        }

                        if(activity.swAutoOff.isChecked() != eceMode) {
                            // isLoading plays the same role as isAutoOnDirty for this switch.
                            activity.isLoading = true;
                            activity.swAutoOff.setChecked(eceMode);
                            activity.isLoading = false;
                        }
                    }
                }
                return;
            }
            // Kinds 2, 6 and 7 only forward to the target, and only kind 6 passes the intent on.
            case 2:
                ((RefreshTarget)this.target).refresh();
                return;
            case 3: {
                String action = intent.getAction();
                // The same receiver handles both auth actions; any other action falls through to
                // the return.
                if("com.du.dtc.bike.AUTH_SUCCESS".equals(action)) {
                    AuthActivity activity = (AuthActivity)this.target;
                    int step = activity.step;
                    // Success in step 1 moves to step 2: the GATT link is dropped with
                    // disconnectGatt(true, true), and the button, now labelled btn_check, is
                    // rewired to an AuthButtonListener with code 1.
                    if(step == 1) {
                        activity.step = 2;
                        activity.progressBar.setVisibility(View.GONE);
                        activity.startButton.setVisibility(View.VISIBLE);
                        BleManager.getInstance().disconnectGatt(true, true);
                        activity.warningText.setVisibility(View.GONE);
                        activity.statusText.setText(activity.getString(R.string.auth_status_reverify));
                        activity.statusText.setTextColor(activity.getColor(R.color.accent_yellow));
                        activity.instructionText.setText(activity.getString(R.string.auth_instruction_reverify));
                        activity.startButton.setText(activity.getString(R.string.btn_check));
                        activity.startButton.setOnClickListener(new AuthButtonListener(activity, 1));
                    } else if(step == 3) {
                        activity.step = 4;
                        activity.progressBar.setVisibility(View.GONE);
                        activity.startButton.setVisibility(View.VISIBLE);
                        activity.statusText.setText(activity.getString(R.string.auth_status_success));
                        activity.statusText.setTextColor(activity.getColor(R.color.accent_green));
                        activity.instructionText.setText(activity.getString(R.string.auth_instruction_success));
                        activity.startButton.setText(activity.getString(R.string.btn_back_home));
                        activity.warningText.setVisibility(View.GONE);
                        BleManager.getInstance().authRequired = false;
                        Intent serviceIntent = new Intent(activity, BikeBackgroundService.class);
                        serviceIntent.setAction("RESUME_POLLING");
                        activity.startService(serviceIntent);
                        activity.startButton.setOnClickListener(new AuthButtonListener(activity, 4));
                    }
                } else if("com.du.dtc.bike.AUTH_FAILED".equals(action)) {
                    int step = ((AuthActivity)this.target).step;
                    // A failure is shown only while step 1 or 3 is active; if the intent has no
                    // error extra, showFailure receives null.
                    if(step == 1 || step == 3) {
                        String error = intent.getStringExtra("error");
                        ((AuthActivity)this.target).showFailure(error);
                    }
                }
                return;
            }
            case 4:
                if("android.bluetooth.device.action.BOND_STATE_CHANGED".equals(intent.getAction())) {
                    BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                    // Integer.MIN_VALUE is the default for a missing extra and matches none of the
                    // states compared below.
                    int bondState = intent.getIntExtra("android.bluetooth.device.extra.BOND_STATE", -2147483648);
                    int previousBondState = intent.getIntExtra("android.bluetooth.device.extra.PREVIOUS_BOND_STATE", -2147483648);
                    if(device != null) {
                        device.getAddress();
                        BleManager manager = (BleManager)this.target;
                        // 12 is BluetoothDevice.BOND_BONDED. Auto-connect happens only if the user
                        // did not disconnect manually, the device is the saved one (MAC compared
                        // without case), and EdgeToEdgeHelper.isBluetoothEnabled holds.
                        if(bondState == 12) {
                            try {
                                if(!MyBikeApp.instance.getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE).getBoolean("is_manual_disconnected", false)) {
                                    String savedMac = BleManager.getSavedMac();
                                    if(savedMac != null && savedMac.equalsIgnoreCase(device.getAddress())) {
                                        if(EdgeToEdgeHelper.isBluetoothEnabled(MyBikeApp.instance)) {
                                            manager.connect(device.getAddress(), true);
                                        }
                                    } else {
                                        device.getAddress();
                                    }
                                }
                            } catch (Exception e) {
                                e.getMessage();
                            }
                        } else if(bondState == 10 && previousBondState == 11) {
                            String address = device.getAddress();
                            String deviceMode = manager.getModeFor(address);
                            if(!"READ_ONLY_V2".equals(deviceMode) && !"PARALLEL_V2".equals(deviceMode)) {
                                manager.setState(ConnectionState.PAIRING_REQUIRED);
                            }
                        }
                    }
                }
                return;
            case 5:
                if("android.bluetooth.adapter.action.STATE_CHANGED".equals(intent.getAction())) {
                    int adapterState = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", -2147483648);
                    // 13 and 10 are BluetoothAdapter.STATE_TURNING_OFF and STATE_OFF; other
                    // adapter states are ignored.
                    if(adapterState == 13 || adapterState == 10) {
                        // Errors from the BleManager cleanup are swallowed, and the stopSelf call
                        // after the try stops the service either way.
                        try {
                            BleManager manager = BleManager.getInstance();
                            manager.handleBluetoothOff();
                            manager.setState(ConnectionState.BLUETOOTH_OFF);
                        } catch (Exception e) {
                        }

                        ((BikeBackgroundService)this.target).stopSelf();
                    }
                }
                return;
            case 6:
                ((IntentHandler)this.target).handle(intent);
                return;
            case 7:
                ((HealthActivity)this.target).updateLiveStatus();
                return;
            case 8:
                if("android.intent.action.BATTERY_CHANGED".equals(intent.getAction())) {
                    // The result is not acted on here: it is posted to the host's handler as a
                    // BatteryNotifier that carries this receiver and the flag.
                    boolean notPlugged = true;
                    // The plugged extra is positive for any power source, while 0 or a missing
                    // extra (default -1) counts as not plugged.
                    if(intent.getIntExtra("plugged", -1) > 0) {
                        notPlugged = false;
                    }

                    ((ChargingHost)this.target).handler.post(new BatteryNotifier(2, this, notPlugged));
                }
                return;
            case 9: {
                BikeData data = BikeBackgroundService.bikeData;
                if(data != null) {
                    VehicleConfigActivity activity = (VehicleConfigActivity)this.target;
                    // listenersEnabled is false only around setChecked, so listeners gated on it
                    // skip this sync to data.idleOff; it is set back to true even when swIdling is
                    // null.
                    activity.listenersEnabled = false;
                    Switch idlingSwitch = activity.swIdling;
                    if(idlingSwitch != null) {
                        idlingSwitch.setChecked(data.idleOff);
                    }

                    activity.listenersEnabled = true;
                }
                return;
            }
            default: {
                ListenerRegistry provider = (ListenerRegistry)this.target;
                // A broadcast whose package.name names another package is only logged, and a
                // missing package.name also fails this comparison.
                if(!context.getPackageName().equals(intent.getStringExtra("package.name"))) {
                    provider.logger.log("ListenerRegistryBroadcastReceiver received broadcast for third party app: %s", new Object[]{intent.getStringExtra("package.name")});
                } else {
                    provider.logger.log("List of extras in received intent:", new Object[0]);
                    // Logs every extra by key; getExtras is called again for each key.
                    Iterator<String> keys = intent.getExtras().keySet().iterator();
                    while(keys.hasNext()) {
                        Object[] entry = new Object[2];
                        String key = keys.next();
                        entry[0] = key;
                        Logger2 entryLogger = provider.logger;
                        entry[1] = intent.getExtras().get(key);
                        entryLogger.log("Key: %s; value: %s", entry);
                    }

                    Logger2 logger = provider.logger;
                    logger.log("List of extras in received intent needed by fromUpdateIntent:", new Object[0]);
                    logger.log("Key: %s; value: %s", new Object[]{"install.status", intent.getIntExtra("install.status", 0)});
                    logger.log("Key: %s; value: %s", new Object[]{"error.code", intent.getIntExtra("error.code", 0)});
                    // Missing extras default to 0, and the five values are packed into a zza in
                    // this order: status, bytes downloaded, total bytes, error code, package name.
                    int installStatus = intent.getIntExtra("install.status", 0);
                    long bytesDownloaded = intent.getLongExtra("bytes.downloaded", 0L);
                    long totalBytesToDownload = intent.getLongExtra("total.bytes.to.download", 0L);
                    int errorCode = intent.getIntExtra("error.code", 0);
                    String packageName = intent.getStringExtra("package.name");
                    zza installState = new zza(installStatus, bytesDownloaded, totalBytesToDownload, errorCode, packageName);
                    provider.logger.log("ListenerRegistryBroadcastReceiver.onReceive: %s", new Object[]{installState});
                    // Notify a snapshot of the registered listeners
                    synchronized(provider) {
                        // Because listeners are copied into a new HashSet under the provider's
                        // lock, a handler that adds or removes listeners during onStateUpdate
                        // changes the original set, not the one being iterated.
                        for(Iterator iterator = new HashSet(provider.listeners).iterator(); iterator.hasNext();) {
                            InstallStateHandler handler = (InstallStateHandler) iterator.next();
                            handler.onStateUpdate(installState);
                        }
                    }
                }
                return;
            }
        }
    }
}
