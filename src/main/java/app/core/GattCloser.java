package app.core;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;

/**
 * Releases a GATT handle some time after its disconnect was requested. Kind 0 follows a user
 * disconnect, kind 1 a replaced connection.
 */
public final class GattCloser implements Runnable {
    public final BluetoothGatt gatt;
    public final int kind;

    public GattCloser(BluetoothGatt gatt, int kind) {
        this.gatt = gatt;
        this.kind = kind;
    }

    @SuppressLint("MissingPermission")
    @Override
    public final void run() {
        try {
            gatt.close();
        } catch (Exception e) {
            e.getMessage();
        }
    }
}
