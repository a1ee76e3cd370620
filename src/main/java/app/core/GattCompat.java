package app.core;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * The API 33 GATT write calls, kept apart so older devices never load them.
 */
@SuppressLint("MissingPermission")
public final class GattCompat {
    private GattCompat() {}

    /** Returns BluetoothStatusCodes.SUCCESS (0) when the write was started. */
    public static int writeCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic ch, byte[] value) {
        return gatt.writeCharacteristic(ch, value, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
    }

    public static int writeDescriptor(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, byte[] value) {
        return gatt.writeDescriptor(descriptor, value);
    }
}
