package app.core;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.du.dtc.bike.ble.BLEConstants;

import java.nio.charset.StandardCharsets;

/**
 * Kind 0 writes a distance-limit code (4, 8, 12 or 16) as one byte; kind 1 registers a
 * borrower's PIN for value minutes ("SHARE <pin> <minutes>" on the authorization char).
 * The bike's real command format is not in this repository: this one is made up, and the stand-in bike
 * (stubs/robolectric) speaks it.
 */
public final class BleCommandAction implements Runnable {
    public final BleManager manager;
    public final int value;
    public final int kind;
    public final String text;

    public BleCommandAction(BleManager manager, int value, int kind) {
        this(manager, value, kind, null);
    }

    public BleCommandAction(BleManager manager, int value, int kind, String text) {
        this.manager = manager;
        this.value = value;
        this.kind = kind;
        this.text = text;
    }

    @Override
    public final void run() {
        BleManager m = manager;
        try {
            if (kind == 0) {
                BluetoothGattCharacteristic ch = m.characteristics.get(BLEConstants.distanceCharUuid);
                if (ch == null) return;
                m.writeCharacteristic(new byte[]{(byte) value}, ch);
                m.pendingLive.postValue(value);
            } else {
                BluetoothGattCharacteristic ch = m.characteristics.get(BLEConstants.authorizationCharUuid);
                if (ch == null) return;
                m.writeCharacteristic(("SHARE " + text + " " + value).getBytes(StandardCharsets.UTF_8), ch);
            }
        } catch (Exception e) {
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            Log.e("BleCommandAction", "BLE command write failed (kind " + kind + ")", e);
        }
    }
}
