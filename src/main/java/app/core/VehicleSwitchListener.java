/*
 * One listener class serves many switches on VehicleConfigActivity, and switchId chooses the
 * handler. Some cases change static BikeHelper flags that other code reads, while others change
 * fields on the activity. The settings are saved through activity helpers or straight to shared
 * preferences. Case 7 sends a command to the bike over BleManager, unless the activity blocks it
 * because the bike is rented. A toast reports what happened.
 */
package app.core;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.du.dtc.bike.activity.VehicleConfigActivity;

/**
 * switchId selects the flag. Cases 0 to 4 always update a BikeHelper flag and save it. The other
 * cases act only while listenersEnabled is true.
 */
public final class VehicleSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final VehicleConfigActivity activity;
    public final int switchId;

    public VehicleSwitchListener(VehicleConfigActivity vehicleConfigActivity, int i) {
        this.switchId = i;
        this.activity = vehicleConfigActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        final VehicleConfigActivity vehicleConfigActivity = this.activity;
        switch (this.switchId) {
            // Cases 0 to 4 share one shape: set a static BikeHelper field, then save under a key
            // through saveFrequencyFlag. The field and key names differ, so only the case links
            // them; case 0 pairs vibrationEnabled with isThermalProtectionEnabled.
            case 0: int i = VehicleConfigActivity.STEP_UNSET;
                vehicleConfigActivity.getClass();
                BikeHelper.vibrationEnabled = isChecked;
                vehicleConfigActivity.saveFrequencyFlag("isThermalProtectionEnabled", isChecked);
                break;
            case 1: int i2 = VehicleConfigActivity.STEP_UNSET;
                vehicleConfigActivity.getClass();
                BikeHelper.soundEnabled = isChecked;
                vehicleConfigActivity.saveFrequencyFlag("isSmartChargingEnabled", isChecked);
                break;
            case 2: int i3 = VehicleConfigActivity.STEP_UNSET;
                vehicleConfigActivity.getClass();
                BikeHelper.ledEnabled = isChecked;
                vehicleConfigActivity.saveFrequencyFlag("isBatterySafetyEnabled", isChecked);
                break;
            case 3: int i4 = VehicleConfigActivity.STEP_UNSET;
                vehicleConfigActivity.getClass();
                BikeHelper.batteryAlertEnabled = isChecked;
                vehicleConfigActivity.saveFrequencyFlag("isSafetyAlertEnabled", isChecked);
                break;
            case 4: int i5 = VehicleConfigActivity.STEP_UNSET;
                vehicleConfigActivity.getClass();
                BikeHelper.locationEnabled = isChecked;
                vehicleConfigActivity.saveFrequencyFlag("isMaintenanceAlertEnabled", isChecked);
                break;
            // Cases 5 and 6 store the new state on the activity before calling saveAutoSettings,
            // so the save sees the updated value.
            case 5: if (vehicleConfigActivity.listenersEnabled) {
                vehicleConfigActivity.autoOnEnabled = isChecked;
                vehicleConfigActivity.saveAutoSettings();
            }
                break;
            case 6: if (vehicleConfigActivity.listenersEnabled) {
                vehicleConfigActivity.autoOffEnabled = isChecked;
                vehicleConfigActivity.saveAutoSettings();
            }
                break;
            case 7: if (vehicleConfigActivity.listenersEnabled) {
                // When blocked, the switch is reverted with listenersEnabled false. The nested
                // callback from setChecked then does nothing, and the flag is restored afterwards.
                if (vehicleConfigActivity.blockIfRented("đổi thiết lập tự động tắt xe")) {
                    vehicleConfigActivity.listenersEnabled = false;
                    compoundButton.setChecked(!isChecked);
                    vehicleConfigActivity.listenersEnabled = true;
                } else {
                    // The checked state travels inside the BikeCommand queued under
                    // CMD_IDLING_OFF. An exception from getInstance or enqueueCommand is shown as
                    // a short toast with its message, and the switch keeps its new position.
                    try {
                        BleManager bleManager = BleManager.getInstance();
                        bleManager.enqueueCommand("CMD_IDLING_OFF", new BikeCommand(bleManager, isChecked, 0));
                        Toast.makeText(vehicleConfigActivity, "Đã gửi lệnh thiết lập", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Toast.makeText(vehicleConfigActivity, "Lỗi: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
                break;
            // Every switchId other than 0 to 7 lands here. The flag is stored under isAutoLockBike
            // in the BikeFreqPrefs file and also set on BikeHelper.pairingInProgress.
            default: if (vehicleConfigActivity.listenersEnabled) {
                BikeHelper.pairingInProgress = isChecked;
                // apply() saves asynchronously.
                vehicleConfigActivity.getSharedPreferences("BikeFreqPrefs", Context.MODE_PRIVATE).edit().putBoolean("isAutoLockBike", isChecked).apply();
                // The options layout may be null. When present, it is shown only while the switch
                // is on.
                View view = vehicleConfigActivity.layoutAutoLockOptions;
                if (view != null) {
                    view.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                }
                Toast.makeText(vehicleConfigActivity, new StringBuilder("✅ Đã ").append(isChecked ? "BẬT" : "TẮT").append(" Tự động khoá").toString(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
