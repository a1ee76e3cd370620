/*
 * Turns GATT callbacks into BleManager state. A connection posts an ActivityMessage with the
 * handle after 600 ms; service discovery fills the manager's characteristic map and starts
 * authentication on its own thread; and read and write completions release the callbacks that the
 * manager registered for each UUID. Notifications and successful reads go through onValue, which
 * routes the lock status, the idle auto-off flag and all other values to their handlers. A
 * disconnect of the current handle clears the manager's link state. When the device is the saved
 * bike and no manual disconnect is set, a reconnect is also scheduled after 2 s.
 */
package app.core;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;

import com.du.dtc.bike.BikeBackgroundService;
import com.du.dtc.bike.MyBikeApp;
import com.du.dtc.bike.ble.BLEConstants;
import com.du.dtc.bike.ble.BikeData;
import com.du.dtc.bike.log.BleDebugLogger;
import com.du.dtc.bike.model.ConnectionState;
import com.du.dtc.bike.model.LockStatus;

import java.util.UUID;

/**
 * GATT events of BleManager's link: discovery, authentication after discovery, completion of the
 * blocking reads and writes, notifications, RSSI, and reconnect after a lost link.
 */
@SuppressLint("MissingPermission")
public final class BikeGattCallback extends BluetoothGattCallback {
    public static final long DISCOVER_DELAY_MS = 600L;
    public static final long RECONNECT_DELAY_MS = 2000L;

    public final BleManager manager;

    public BikeGattCallback(BleManager manager) {
        this.manager = manager;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        BleManager m = manager;
        BleDebugLogger.log("BLEManager", "onConnectionStateChange status=" + status + " newState=" + newState);
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            m.mainHandler.postDelayed(new ActivityMessage(this, 7, gatt), DISCOVER_DELAY_MS);
            return;
        }
        // Intermediate states such as connecting or disconnecting are ignored.
        if (newState != BluetoothProfile.STATE_DISCONNECTED) return;
        // A handle the manager has already dropped (closeGatt, disconnect) is only released.
        if (m.gatt != gatt) {
            try { gatt.close(); } catch (Exception ignored) {}
            return;
        }
        // The poll is stopped and pending callbacks are failed before the handle is dropped, so no
        // reader or writer is left on a dead link.
        if (m.pollFuture != null) { m.pollFuture.cancel(true); m.pollFuture = null; }
        m.failActiveCallbacks();
        m.clearCommandQueue();
        m.gatt = null;
        m.characteristics.clear();
        // Observers see not-authorized and an Unknown lock status, which BikeEventSink ignores.
        m.authorizedLive.postValue(false);
        m.lockStatusLive.postValue(new LockStatus.Unknown(""));
        try { gatt.close(); } catch (Exception ignored) {}
        // The state is set last, so observers reacting to DISCONNECTED see a null gatt and an
        // empty map.
        m.setState(ConnectionState.DISCONNECTED);

        String saved = BleManager.getSavedMac();
        // Matched case-insensitively, so a saved lowercase address still matches the device's
        // uppercase one.
        if (!m.manualDisconnect && saved != null && saved.equalsIgnoreCase(gatt.getDevice().getAddress())) {
            m.mainHandler.postDelayed(new ReconnectRunnable(m, saved), RECONNECT_DELAY_MS);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        BleManager m = manager;
        // Failed discovery or a handle that is no longer current is ignored.
        if (status != BluetoothGatt.GATT_SUCCESS || m.gatt != gatt) return;
        // Rebuilt from scratch; a UUID present in more than one service keeps the last
        // characteristic seen.
        m.characteristics.clear();
        for (BluetoothGattService service : gatt.getServices()) {
            for (BluetoothGattCharacteristic ch : service.getCharacteristics()) {
                m.characteristics.put(ch.getUuid(), ch);
            }
        }
        BleDebugLogger.log("BLEManager", "services discovered: " + m.characteristics.size() + " characteristics");
        String mac = gatt.getDevice().getAddress();
        // True when the device is not the saved bike, and also when no bike is saved, because
        // equalsIgnoreCase(null) is false.
        boolean isNewScan = !mac.equalsIgnoreCase(BleManager.getSavedMac());
        // Authentication waits on reads and writes that complete through this callback, so it runs
        // on its own thread.
        new Thread(new AuthRunnable(m, isNewScan), "ble-auth").start();
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
        // Older API form, which takes the value from the characteristic; the overload below
        // receives it directly.
        onRead(ch.getUuid(), ch.getValue(), status);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic ch, byte[] value, int status) {
        onRead(ch.getUuid(), value, status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
        // Removed by UUID so each completion answers one waiter; only GATT_SUCCESS counts as
        // success.
        BleResult cb = manager.writeCallbacks.remove(ch.getUuid());
        if (cb != null) cb.onResult(status == BluetoothGatt.GATT_SUCCESS, null);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic ch) {
        onValue(ch.getUuid(), ch.getValue());
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic ch, byte[] value) {
        onValue(ch.getUuid(), value);
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        // Failed RSSI reads are dropped.
        if (status != BluetoothGatt.GATT_SUCCESS) return;
        manager.rssiLive.postValue(rssi);
        BikeData data = BikeBackgroundService.bikeData;
        // Written directly as well, so bikeData holds the value before the LiveData is delivered.
        if (data != null) data.rssi = rssi;
    }

    /** The value is parsed before the waiting reader is released, so it sees the new state. */
    public void onRead(UUID uuid, byte[] value, int status) {
        boolean ok = status == BluetoothGatt.GATT_SUCCESS;
        if (ok) onValue(uuid, value);
        // A failed read still releases its waiter, with ok false and the value unparsed.
        BleResult cb = manager.readCallbacks.remove(uuid);
        if (cb != null) cb.onResult(ok, value);
    }

    public void onValue(UUID uuid, byte[] value) {
        BleManager m = manager;
        try {
            BleAuthenticator auth = m.authSession;
            // The lock characteristic is recognized only while an auth session exists and is
            // parsed with that session's firmware type and the current mode.
            if (auth != null && uuid.equals(auth.getResponseUuid())) {
                m.lockStatusLive.postValue(LockStatus.Companion.fromBytes(value, auth.getFirmwareType(), BleManager.getCurrentMode()));
                return;
            }
            if (uuid.equals(BLEConstants.idlingTurnOffUuid)) {
                if (value != null && value.length > 0) {
                    BikeData data = BikeBackgroundService.bikeData;
                    // ASCII '1' or byte 0x01 means enabled; any other first byte means disabled.
                    if (data != null) data.idleOff = value[0] == '1' || value[0] == 0x01;
                    Context ctx = MyBikeApp.instance;
                    Intent intent = new Intent("com.du.dtc.bike.DATA_UPDATED");
                    intent.setPackage(ctx.getPackageName());
                    ctx.sendBroadcast(intent);
                }
                return;
            }
            BleManager.handleNotification(m, uuid, value);
        } catch (Exception e) {
            BleDebugLogger.log("BLEManager", "parse " + uuid + ": " + e.getMessage());
        }
    }

    /** Authenticates off the binder thread once the services are known. */
    public static final class AuthRunnable implements Runnable {
        public final BleManager manager;
        public final boolean isNewScan;

        public AuthRunnable(BleManager manager, boolean isNewScan) {
            this.manager = manager;
            this.isNewScan = isNewScan;
        }

        @Override
        public void run() {
            try {
                manager.authenticate(isNewScan, false);
            } catch (Exception e) {
                BleDebugLogger.log("BLEManager", "auth failed: " + e.getMessage());
                // Moves to PAIRING_REQUIRED only if the state is still AUTHENTICATING; a state
                // that has already changed, such as DISCONNECTED, is kept.
                if (manager.state == ConnectionState.AUTHENTICATING) manager.setState(ConnectionState.PAIRING_REQUIRED);
            }
        }
    }

    /** Background reconnect to the saved bike after the link was lost. */
    public static final class ReconnectRunnable implements Runnable {
        public final BleManager manager;
        public final String mac;

        public ReconnectRunnable(BleManager manager, String mac) {
            this.manager = manager;
            this.mac = mac;
        }

        @Override
        public void run() {
            // Skipped after a manual disconnect, or when a new handle already exists.
            if (manager.manualDisconnect || manager.gatt != null) return;
            // The persisted manual-disconnect preference also blocks the reconnect.
            if (MyBikeApp.instance.getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE).getBoolean("is_manual_disconnected", false)) return;
            manager.connect(mac, false);
        }
    }
}
