/*
 * Adapts BleManager to the CharacteristicReader interface. Each read or write is passed straight
 * to the manager and blocks until that call returns.
 */
package app.core;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Gives the authenticator blocking reads and writes through the manager's GATT link.
 */
public final class AuthCallback implements CharacteristicReader {
    public final BleManager manager;

    public AuthCallback(BleManager manager) {
        this.manager = manager;
    }

    @Override
    public final byte[] readCharacteristic(BluetoothGattCharacteristic ch) throws BleException, InterruptedException {
        // A BleException or an interruption reaches the caller unchanged.
        return manager.readCharacteristic(ch);
    }

    public final void writeCharacteristic(byte[] data, BluetoothGattCharacteristic ch) throws BleException, InterruptedException {
        // A write that sits next to the interface read and has the same blocking behaviour.
        manager.writeCharacteristic(data, ch);
    }
}
