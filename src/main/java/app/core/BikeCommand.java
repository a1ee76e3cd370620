package app.core;

import android.bluetooth.BluetoothGattCharacteristic;

import com.du.dtc.bike.BikeBackgroundService;
import com.du.dtc.bike.MyBikeApp;
import com.du.dtc.bike.ble.BLEConstants;
import com.du.dtc.bike.ble.BikeData;

import android.content.Context;
import android.content.Intent;

import java.nio.charset.StandardCharsets;

/**
 * A queued bike setting or action. Kind 0 sets idle auto-off, kind 1 finds the bike (beep and
 * flash), kind 2 sets ECE mode. Runs on BleManager's command thread.
 * The bike's real command format is not in this repository: this one is made up, and the stand-in bike
 * (stubs/robolectric) speaks it.
 */
public final class BikeCommand implements Runnable {
    public final BleManager manager;
    public final boolean enabled;
    public final int kind;

    public BikeCommand(BleManager manager) {
        this(manager, true, 1);
    }

    public BikeCommand(BleManager manager, boolean enabled, int kind) {
        this.manager = manager;
        this.enabled = enabled;
        this.kind = kind;
    }

    @Override
    public final void run() {
        BleManager m = manager;
        byte[] flag = (enabled ? "1" : "0").getBytes(StandardCharsets.UTF_8);
        try {
            switch (kind) {
                case 0: {
                    BluetoothGattCharacteristic ch = m.characteristics.get(BLEConstants.idlingTurnOffUuid);
                    if (ch == null) return;
                    m.writeCharacteristic(flag, ch);
                    BikeData data = BikeBackgroundService.bikeData;
                    if (data != null) data.idleOff = enabled;
                    Context ctx = MyBikeApp.instance;
                    Intent intent = new Intent("com.du.dtc.bike.DATA_UPDATED");
                    intent.setPackage(ctx.getPackageName());
                    ctx.sendBroadcast(intent);
                    return;
                }
                case 2: {
                    BluetoothGattCharacteristic ch = m.characteristics.get(BLEConstants.eceModeCharUuid);
                    if (ch == null) return;
                    m.writeCharacteristic(flag, ch);
                    // The read-back goes through the ECE branch of handleNotification, which
                    // updates the state and broadcasts DATA_UPDATED.
                    m.readCharacteristic(ch);
                    return;
                }
                default: {
                    BluetoothGattCharacteristic ch = m.characteristics.get(BLEConstants.findBikeCharUuid);
                    if (ch != null) m.writeCharacteristic("1".getBytes(StandardCharsets.UTF_8), ch);
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }
}
