/*
 * Drives a one-shot firmware-version read over GATT: connect, discover services, find the version
 * characteristic in any service, then read it. Each failure path and the successful read go
 * through finish, and its compareAndSet on doneFlag lets only the first caller continue. That
 * caller removes the pending timeout from guard and disconnects and closes gatt. The outcome is
 * posted to guard as a Result; when that Result runs, it hands client the parsed version or a
 * device error, unless the activity is finishing.
 */
package app.core;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;

import com.du.dtc.bike.R;
import com.du.dtc.bike.activity.StartActivity;
import com.du.dtc.bike.ble.BLEConstants;
import com.du.dtc.bike.model.FwVersionInfo;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * StartActivity's short GATT link that only reads the firmware version before the connection
 * mode is chosen. The first of this callback and the timeout to finish sets doneFlag; the
 * result reaches the client on the main thread.
 */
@SuppressLint("MissingPermission")
public final class GattCallbackImpl extends BluetoothGattCallback {
    public final Handler guard;
    public final AtomicBoolean doneFlag;
    public final Runnable timeout;
    public final BikeLogDaoImpl client;
    public final StartActivity activity;
    public final String address;

    public GattCallbackImpl(Handler guard, AtomicBoolean doneFlag, Runnable timeout, BikeLogDaoImpl client,
                            StartActivity activity, String address) {
        this.guard = guard;
        this.doneFlag = doneFlag;
        this.timeout = timeout;
        this.client = client;
        this.activity = activity;
        this.address = address;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Only a successful connection moves on to discovery; a discoverServices call that cannot
        // start counts as a failure.
        if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
            if (!gatt.discoverServices()) fail(gatt);
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
            fail(gatt);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        BluetoothGattCharacteristic fwChar = null;
        // The first service that has the version characteristic wins, and the search stops there.
        for (BluetoothGattService service : gatt.getServices()) {
            BluetoothGattCharacteristic ch = service.getCharacteristic(BLEConstants.firmwareVersionCharUuid);
            if (ch != null) { fwChar = ch; break; }
        }
        // Fails when discovery failed, when no service has the characteristic, or when the read
        // request could not be started.
        if (status != BluetoothGatt.GATT_SUCCESS || fwChar == null || !gatt.readCharacteristic(fwChar)) fail(gatt);
    }

    /**
     * This older callback takes the value from the characteristic, while the overload below
     * receives it directly; both lead to onVersion.
     */
    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
        onVersion(gatt, ch, ch.getValue(), status);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic ch, byte[] value, int status) {
        onVersion(gatt, ch, value, status);
    }

    public void onVersion(BluetoothGatt gatt, BluetoothGattCharacteristic ch, byte[] value, int status) {
        // Reads of any other characteristic are ignored and finish nothing, so the timeout stays
        // pending.
        if (!BLEConstants.firmwareVersionCharUuid.equals(ch.getUuid())) return;
        String text = BytesParser.toText(value);
        // An unsuccessful read or empty text leaves no usable version.
        if (status != BluetoothGatt.GATT_SUCCESS || text.isEmpty()) {
            fail(gatt);
            return;
        }
        // Another path has already finished, so nothing more is posted.
        if (!finish(gatt)) return;
        // The text is kept as read, together with the family that FirmwareType.fromVersion derives
        // from it and the device address.
        guard.post(new Result(this, new FwVersionInfo(FirmwareType.fromVersion(text), text, address)));
    }

    public void fail(BluetoothGatt gatt) {
        if (!finish(gatt)) return;
        guard.post(new Result(this, null));
    }

    /** True for the one caller that completes the read. */
    public boolean finish(BluetoothGatt gatt) {
        // After the first successful compareAndSet, every later call returns false, so gatt is
        // disconnected and closed only once.
        if (!doneFlag.compareAndSet(false, true)) return false;
        guard.removeCallbacks(timeout);
        // Exceptions from disconnect and close are swallowed, so the winner still returns true and
        // posts its result.
        try { gatt.disconnect(); } catch (Exception ignored) {}
        try { gatt.close(); } catch (Exception ignored) {}
        return true;
    }

    /** Delivers the version, or the error when info is null, on the main thread. */
    public static final class Result implements Runnable {
        public final GattCallbackImpl callback;
        public final FwVersionInfo info;

        public Result(GattCallbackImpl callback, FwVersionInfo info) {
            this.callback = callback;
            this.info = info;
        }

        @Override
        public void run() {
            // The result is dropped when the activity is already closing by the time this runs.
            if (callback.activity.isFinishing()) return;
            if (info != null) {
                callback.client.onFirmwareVersionLoaded(info);
            } else {
                // A null info means some path failed, so the no-version error is shown instead.
                callback.client.showDeviceError(callback.activity.getString(R.string.err_unsupported_device_no_version));
            }
        }
    }
}
