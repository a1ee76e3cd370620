// Stands in for the physical bike (a device) under Robolectric: the GATT link answers as the stand-in bike does.
package com.du.dtc.bike.standin;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothStatusCodes;
import android.os.Build;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.List;
import java.util.UUID;

/**
 * Robolectric's BluetoothGatt shadow, with links to a {@link StandInBike} answered by the bike: a
 * read gets the bike's current value, a write changes the bike (or is refused with
 * GATT_INSUFFICIENT_AUTHENTICATION) and then the bike notifies what changed, RSSI is the bike's.
 * Links to other devices behave as in Robolectric. Registered in robolectric.properties.
 */
@Implements(BluetoothGatt.class)
public class StandInBikeGattShadow extends ShadowBluetoothGatt {
    @RealObject
    private BluetoothGatt gatt;

    private StandInBike bike() {
        return StandInBike.at(gatt.getDevice());
    }

    @Implementation(minSdk = Build.VERSION_CODES.O)
    @Override
    protected boolean readCharacteristic(BluetoothGattCharacteristic ch) {
        StandInBike bike = bike();
        if (bike == null) return super.readCharacteristic(ch);
        if (!isConnected() || ch.getService() == null || (ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) == 0) {
            return false;
        }
        ch.setValue(bike.read(ch.getUuid()));
        return super.readCharacteristic(ch);
    }

    @Implementation(minSdk = Build.VERSION_CODES.O)
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic ch) {
        StandInBike bike = bike();
        if (bike == null) return super.writeCharacteristic(ch);
        return answerWrite(bike, ch, ch.getValue()) == BluetoothStatusCodes.SUCCESS;
    }

    @Implementation(minSdk = Build.VERSION_CODES.TIRAMISU)
    @Override
    protected int writeCharacteristic(BluetoothGattCharacteristic ch, byte[] value, int writeType) {
        StandInBike bike = bike();
        if (bike == null) return super.writeCharacteristic(ch, value, writeType);
        return answerWrite(bike, ch, value);
    }

    private int answerWrite(StandInBike bike, BluetoothGattCharacteristic ch, byte[] value) {
        if (!isConnected()) return BluetoothStatusCodes.ERROR_DEVICE_NOT_CONNECTED;
        if (value == null || ch.getService() == null || (ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) == 0) {
            return BluetoothStatusCodes.ERROR_GATT_WRITE_NOT_ALLOWED;
        }
        ch.setValue(value);
        List<UUID> changed;
        try {
            changed = bike.write(gatt, ch.getUuid(), value);
        } catch (NumberFormatException e) {
            changed = null;
        }
        getGattCallback().onCharacteristicWrite(gatt, ch,
                changed != null ? BluetoothGatt.GATT_SUCCESS : BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION);
        if (changed != null) bike.notifyChanged(changed.toArray(new UUID[0]));
        return BluetoothStatusCodes.SUCCESS;
    }

    @Implementation(minSdk = Build.VERSION_CODES.O)
    @Override
    protected boolean readRemoteRssi() {
        StandInBike bike = bike();
        if (bike != null) {
            if (!isConnected()) return false;
            setRssi(bike.rssi);
        }
        return super.readRemoteRssi();
    }
}
