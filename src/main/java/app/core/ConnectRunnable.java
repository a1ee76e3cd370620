/*
 * A queued connect attempt for one device; when it runs, it connects through the manager with
 * autoConnect chosen by kind.
 */
package app.core;

import android.bluetooth.BluetoothDevice;

/**
 * Kind 0 connects directly (user request), kind 1 in the background with autoConnect.
 */
public final class ConnectRunnable implements Runnable {
    public final BleManager manager;
    public final BluetoothDevice device;
    public final int kind;

    public ConnectRunnable(BleManager manager, BluetoothDevice device, int kind) {
        this.manager = manager;
        this.device = device;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // The pending slot is cleared only while it still points at this attempt, so a newer
        // attempt stored there is kept.
        if (manager.connectRunnable == this) manager.connectRunnable = null;
        manager.connectToDevice(device, kind == 1);
    }
}
