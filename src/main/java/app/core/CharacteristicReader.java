package app.core;

import android.bluetooth.BluetoothGattCharacteristic;

/** Reads a GATT characteristic and waits for its value. */
public interface CharacteristicReader {
    byte[] readCharacteristic(BluetoothGattCharacteristic ch) throws BleException, InterruptedException;
}
