/*
 * Runs one numbered read or write step against the bike's GATT characteristics through the shared
 * BleManager. Each case looks up its characteristic in the manager's characteristics map, either
 * by a fixed BLEConstants UUID or by a UUID from the manager's authSession, and does nothing when
 * the lookup gives null. The lock-related writes go to the command characteristic and then block
 * in waitUntil until the lock status matches, and some cases also sleep, so the task holds
 * whichever thread runs it. Every case except 9 catches its own exceptions and ends the step
 * quietly.
 */
package app.core;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.du.dtc.bike.BikeBackgroundService;
import com.du.dtc.bike.ble.BLEConstants;
import com.du.dtc.bike.model.BikeInfo;
import com.du.dtc.bike.model.BikeStateKt;
import com.du.dtc.bike.model.ConnectionState;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Objects;
import java.util.concurrent.Future;

/**
 * One BLE read or write step against the connected bike; {@link #command} selects the step.
 */
public final class BleCommandTask implements Runnable {
    /**
     * Read once per run(); values 0 to 26 pick a case, and any other value, negative ones
     * included, runs the default lock write that waits for status 1.
     */
    public final int command;
    public final BleManager bleManager;

    /**
     * Only stores the manager and the selector; nothing touches the bike until run() is called, so
     * an instance can be queued and run later.
     */
    public BleCommandTask(BleManager bleManager, int i) {
        this.command = i;
        this.bleManager = bleManager;
    }

    @Override
    public final void run() {
        switch (this.command) {
            case 0: {
                BleManager bleManager = this.bleManager;
                try {
                    // The trigger UUID comes from the auth session, so a null authSession throws
                    // here and the step ends in the catch below without writing.
                    BluetoothGattCharacteristic characteristic = bleManager.characteristics.get(bleManager.authSession.triggerUuid());
                    if (characteristic != null) {
                        // Sends the single character "1", which UTF-8 encodes as one byte.
                        bleManager.writeCharacteristic("1".getBytes(StandardCharsets.UTF_8), characteristic);
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
                return;
            }
            case 1: {
                BleManager bleManager = this.bleManager;
                // The whole step is skipped while the shared bike data reports the PCB off, so
                // neither the write nor the wait happens then; case 6 is the counterpart that runs
                // only in that state.
                if (BikeBackgroundService.bikeData.isPCBOff()) {
                    return;
                }
                try {
                    BluetoothGattCharacteristic characteristic = bleManager.characteristics.get(bleManager.authSession.commandUuid());
                    if (characteristic != null) {
                        bleManager.writeCharacteristic(BLEConstants.zeroByteB, characteristic);
                        // The wait for the locked status runs only after the write was issued. A
                        // missing characteristic sends neither the write nor the wait.
                        bleManager.waitUntil(new LockStatusPredicate(0));
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
                return;
            }
            case 2: {
                BleManager bleManager = this.bleManager;
                try {
                    // Issues a read of the idling turn-off characteristic; the returned bytes are
                    // not used in this step.
                    BluetoothGattCharacteristic characteristic = bleManager.characteristics.get(BLEConstants.idlingTurnOffUuid);
                    if (characteristic != null) {
                        bleManager.readCharacteristic(characteristic);
                    }
                } catch (Exception ignored) {
                }
                return;
            }
            case 3: {
                BleManager bleManager = this.bleManager;
                try {
                    BluetoothGattCharacteristic characteristic = bleManager.characteristics.get(bleManager.authSession.startUuid());
                    if (characteristic != null) {
                        // Writes the five UTF-8 bytes of "start" to the session's start
                        // characteristic, the same characteristic that case 23 reads five times.
                        bleManager.writeCharacteristic("start".getBytes(StandardCharsets.UTF_8), characteristic);
                        Objects.toString(bleManager.authSession.sessionInfo());
                    } else {
                        Objects.toString(bleManager.authSession.sessionInfo());
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
                return;
            }
            case 4: {
                BleManager bleManager = this.bleManager;
                // No-op when the shared bike data already marks the bike armed, so the arm write
                // is not sent again.
                if (BikeBackgroundService.bikeData.isArmed) {
                    return;
                }
                try {
                    BluetoothGattCharacteristic characteristic = bleManager.characteristics.get(bleManager.authSession.armUuid());
                    if (characteristic != null) {
                        bleManager.writeCharacteristic(BLEConstants.oneByteE, characteristic);
                        // The lock-status read is issued only after this fixed 400 ms pause; an
                        // interrupt during the sleep jumps to the catch and skips the read.
                        Thread.sleep(400L);
                        bleManager.readLockStatus();
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
                return;
            }
            case 5: {
                BleManager bleManager = this.bleManager;
                // Acts only while a disconnect is flagged: it clears that flag and forgets
                // lastAddress; with no disconnect in progress this case changes nothing.
                if (bleManager.disconnecting) {
                    bleManager.disconnecting = false;
                    bleManager.lastAddress = null;
                }
                return;
            }
            case 6: {
                BleManager bleManager = this.bleManager;
                // Inverse guard of case 1: runs only while the PCB is off, writes a different
                // one-byte command and then waits for lock status 2.
                if (BikeBackgroundService.bikeData.isPCBOff()) {
                    try {
                        BluetoothGattCharacteristic characteristic = bleManager.characteristics.get(bleManager.authSession.commandUuid());
                        if (characteristic != null) {
                            bleManager.writeCharacteristic(BLEConstants.oneByteA, characteristic);
                            bleManager.waitUntil(new LockStatusPredicate(2));
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
                return;
            }
            case 7: {
                BleManager bleManager = this.bleManager;
                try {
                    BluetoothGattCharacteristic characteristic = bleManager.characteristics.get(BLEConstants.timeSyncCharUuid);
                    if (characteristic != null) {
                        // Calendar fields 11, 12 and 13 are HOUR_OF_DAY, MINUTE and SECOND in the
                        // default time zone; at 01:02:03 the sum is 3600 + 120 + 3 = 3723, sent as
                        // the four ASCII bytes "3723", not as a binary integer.
                        Calendar calendar = Calendar.getInstance();
                        // Seconds since local midnight.
                        bleManager.writeCharacteristic(String.valueOf((calendar.get(13) * 1) + (calendar.get(12) * 60) + (calendar.get(11) * 3600)).getBytes(StandardCharsets.UTF_8), characteristic);
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
                return;
            }
            case 8: {
                BleManager bleManager = this.bleManager;
                try {
                    BluetoothGattCharacteristic characteristic = bleManager.characteristics.get(BLEConstants.distanceCharUuid);
                    if (characteristic != null) {
                        // readCharacteristic hands the bytes back directly here, and parseCode
                        // turns them into an Integer or null.
                        byte[] value = bleManager.readCharacteristic(characteristic);
                        Integer code = BleManager.parseCode(value);
                        // Only a parsed code is posted to pendingLive; a null or unparseable value
                        // leaves that live value unchanged.
                        if (code != null) {
                            bleManager.pendingLive.postValue(code);
                            BikeStateKt.toHexString(value);
                        } else if (value != null) {
                            BikeStateKt.toHexString(value);
                        }
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
                return;
            }
            case 9:
                // No try block here, so any exception from readAllStatus propagates to whatever
                // runs this task.
                this.bleManager.readAllStatus();
                return;
            case 10: {
                BleManager bleManager = this.bleManager;
                // The scan is stopped every time but restarted only when no connection is in
                // progress. An interrupted sleep keeps the interrupt status and skips the restart.
                bleManager.stopScan();
                if (!bleManager.isConnecting()) {
                    try {
                        Thread.sleep(2000L);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                    bleManager.startScan();
                }
                return;
            }
            case 11: {
                BleManager bleManager = this.bleManager;
                // Cases 11 to 13 share one pattern: read a text characteristic, trim its UTF-8
                // text, and post a new BikeInfo that replaces one field while copying the other
                // four from the value held at read time.
                LiveValue infoLive = bleManager.bikeInfoLive;
                try {
                    BluetoothGattCharacteristic characteristic = bleManager.characteristics.get(BLEConstants.nameCharUuid);
                    if (characteristic != null) {
                        // A null byte array makes the String constructor throw; the empty catch
                        // swallows it and nothing is posted.
                        byte[] value = bleManager.readCharacteristic(characteristic);
                        // With no prior value every other field is posted as null; for example, a
                        // first name read of " Bike 1 " posts name "Bike 1" with serial, model,
                        // firmware and token all null.
                        BikeInfo bikeInfo = (BikeInfo) infoLive.getValue();
                        infoLive.postValue(new BikeInfo(new String(value, StandardCharsets.UTF_8).trim(), bikeInfo != null ? bikeInfo.getSerial() : null, bikeInfo != null ? bikeInfo.getModel() : null, bikeInfo != null ? bikeInfo.getFirmware() : null, bikeInfo != null ? bikeInfo.getDeviceToken() : null));
                    }
                } catch (Exception ignored) {
                }
                return;
            }
            case 12: {
                BleManager bleManager = this.bleManager;
                LiveValue infoLive = bleManager.bikeInfoLive;
                try {
                    BluetoothGattCharacteristic characteristic = bleManager.characteristics.get(BLEConstants.deviceSerialCharUuid);
                    if (characteristic != null) {
                        byte[] value = bleManager.readCharacteristic(characteristic);
                        BikeInfo bikeInfo = (BikeInfo) infoLive.getValue();
                        // Only the serial slot, the second constructor argument, takes the new
                        // text here.
                        infoLive.postValue(new BikeInfo(bikeInfo != null ? bikeInfo.getName() : null, new String(value, StandardCharsets.UTF_8).trim(), bikeInfo != null ? bikeInfo.getModel() : null, bikeInfo != null ? bikeInfo.getFirmware() : null, bikeInfo != null ? bikeInfo.getDeviceToken() : null));
                    }
                } catch (Exception ignored) {
                }
                return;
            }
            case 13: {
                BleManager bleManager = this.bleManager;
                LiveValue infoLive = bleManager.bikeInfoLive;
                try {
                    BluetoothGattCharacteristic characteristic = bleManager.characteristics.get(BLEConstants.deviceModelCharUuid);
                    if (characteristic != null) {
                        byte[] value = bleManager.readCharacteristic(characteristic);
                        BikeInfo bikeInfo = (BikeInfo) infoLive.getValue();
                        // Only the model slot, the third constructor argument, takes the new text
                        // here.
                        infoLive.postValue(new BikeInfo(bikeInfo != null ? bikeInfo.getName() : null, bikeInfo != null ? bikeInfo.getSerial() : null, new String(value, StandardCharsets.UTF_8).trim(), bikeInfo != null ? bikeInfo.getFirmware() : null, bikeInfo != null ? bikeInfo.getDeviceToken() : null));
                    }
                } catch (Exception ignored) {
                }
                return;
            }
            case 14: {
                BleManager bleManager = this.bleManager;
                try {
                    // Like cases 2, 15 to 18, 20, 21 and 24, this step only issues a read and
                    // discards the returned bytes within the task.
                    BluetoothGattCharacteristic characteristic = bleManager.characteristics.get(BLEConstants.firmwareVersionCharUuid);
                    if (characteristic != null) {
                        bleManager.readCharacteristic(characteristic);
                    }
                } catch (Exception ignored) {
                }
                return;
            }
            case 15: {
                BleManager bleManager = this.bleManager;
                try {
                    BluetoothGattCharacteristic characteristic = bleManager.characteristics.get(BLEConstants.commitHashCharUuid);
                    if (characteristic != null) {
                        bleManager.readCharacteristic(characteristic);
                    }
                } catch (Exception ignored) {
                }
                return;
            }
            case 16: {
                BleManager bleManager = this.bleManager;
                try {
                    BluetoothGattCharacteristic characteristic = bleManager.characteristics.get(BLEConstants.bmsHealthCharUuid);
                    if (characteristic != null) {
                        bleManager.readCharacteristic(characteristic);
                    }
                } catch (Exception ignored) {
                }
                return;
            }
            case 17: {
                BleManager bleManager = this.bleManager;
                try {
                    BluetoothGattCharacteristic characteristic = bleManager.characteristics.get(BLEConstants.vescCharUuid);
                    if (characteristic != null) {
                        bleManager.readCharacteristic(characteristic);
                    }
                } catch (Exception ignored) {
                }
                return;
            }
            case 18: {
                BleManager bleManager = this.bleManager;
                try {
                    BluetoothGattCharacteristic characteristic = bleManager.characteristics.get(BLEConstants.dashboardDataCharUuid);
                    if (characteristic != null) {
                        bleManager.readCharacteristic(characteristic);
                    }
                } catch (Exception ignored) {
                }
                return;
            }
            case 19: {
                BleManager bleManager = this.bleManager;
                try {
                    // The gatt handle decides the branch: with one, an RSSI read request is sent;
                    // without one, the polling future is cancelled instead.
                    BluetoothGatt gatt = bleManager.gatt;
                    if (gatt != null) {
                        gatt.readRemoteRssi();
                    } else {
                        Future future = bleManager.pollFuture;
                        if (future != null) {
                            // cancel(false) stops runs that have not started without interrupting
                            // one already in progress; a null future leaves nothing to cancel.
                            future.cancel(false);
                        }
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
                return;
            }
            case 20: {
                BleManager bleManager = this.bleManager;
                try {
                    BluetoothGattCharacteristic characteristic = bleManager.characteristics.get(BLEConstants.batteryDataCharUuid);
                    if (characteristic != null) {
                        bleManager.readCharacteristic(characteristic);
                    }
                } catch (Exception ignored) {
                }
                return;
            }
            case 21: {
                BleManager bleManager = this.bleManager;
                try {
                    BluetoothGattCharacteristic characteristic = bleManager.characteristics.get(BLEConstants.bikeConfigCharUuid);
                    if (characteristic != null) {
                        bleManager.readCharacteristic(characteristic);
                    }
                } catch (Exception ignored) {
                }
                return;
            }
            case 22: {
                BleManager bleManager = this.bleManager;
                // Unlike case 18, which reads the same dashboard characteristic, this read needs a
                // gatt and a state other than DISCONNECTED; WatchdogTask queues this case as
                // READ_DASHBOARD.
                if (bleManager.gatt != null && bleManager.state != ConnectionState.DISCONNECTED) {
                    BluetoothGattCharacteristic characteristic = bleManager.characteristics.get(BLEConstants.dashboardDataCharUuid);
                    if (characteristic != null) {
                        try {
                            bleManager.readCharacteristic(characteristic);
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }
                }
                return;
            }
            case 23: {
                BleManager bleManager = this.bleManager;
                try {
                    BluetoothGattCharacteristic characteristic = bleManager.characteristics.get(bleManager.authSession.startUuid());
                    if (characteristic != null) {
                        // Poll the start characteristic five times.
                        for (int i = 0; i < 5; i++) {
                            // Each pass blocks 517 ms, so the five reads hold this thread for
                            // about 2585 ms; an interrupted sleep jumps to the catch and skips the
                            // remaining reads.
                            bleManager.readCharacteristic(characteristic);
                            Thread.sleep(517L);
                        }
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
                return;
            }
            case 24: {
                BleManager bleManager = this.bleManager;
                try {
                    BluetoothGattCharacteristic characteristic = bleManager.characteristics.get(BLEConstants.eceModeCharUuid);
                    if (characteristic != null) {
                        bleManager.readCharacteristic(characteristic);
                    }
                } catch (Exception ignored) {
                }
                return;
            }
            case 25: {
                BleManager bleManager = this.bleManager;
                try {
                    BluetoothGattCharacteristic characteristic = bleManager.characteristics.get(BLEConstants.resetCharUuid);
                    if (characteristic != null) {
                        // Same one-byte "1" as case 0, but sent to the reset characteristic rather
                        // than to the session's trigger characteristic.
                        bleManager.writeCharacteristic("1".getBytes(StandardCharsets.UTF_8), characteristic);
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
                return;
            }
            case 26: {
                BleManager bleManager = this.bleManager;
                try {
                    BluetoothGattCharacteristic characteristic = bleManager.characteristics.get(BLEConstants.memoryInfoUuid);
                    if (characteristic != null) {
                        // Reads through the gatt object directly rather than through the manager's
                        // readCharacteristic, so no bytes come back here; a null gatt throws and
                        // is caught below.
                        bleManager.gatt.readCharacteristic(characteristic);
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
                return;
            }
            default: {
                BleManager bleManager = this.bleManager;
                try {
                    // Fallback for every unlisted selector: write to the command characteristic,
                    // then block until lock status 1, with no PCB check either way.
                    BluetoothGattCharacteristic characteristic = bleManager.characteristics.get(bleManager.authSession.commandUuid());
                    if (characteristic != null) {
                        bleManager.writeCharacteristic(BLEConstants.oneByteF, characteristic);
                        bleManager.waitUntil(new LockStatusPredicate(1));
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
                return;
            }
        }
    }
}
