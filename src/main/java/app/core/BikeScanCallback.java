/*
 * Scan callback that filters BLE scan results down to bike-like devices and merges them into the
 * manager's live list of discovered bikes. Each result first passes a filter, and rejected results
 * simply return. An accepted result gets a display name and is recorded in scannedAddresses. It
 * then replaces the entry with the same address in a copy of devicesLive, or is appended, and the
 * copy is posted back. A scan failure moves the manager to ERROR unless it is connecting.
 */
package app.core;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.ParcelUuid;

import com.du.dtc.bike.ble.BLEConstants;
import com.du.dtc.bike.model.ConnectionState;
import com.du.dtc.bike.model.DiscoveredBike;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class BikeScanCallback extends ScanCallback {
    public final BleManager viewModel;

    public BikeScanCallback(BleManager bleManager) {
        this.viewModel = bleManager;
    }

    @Override
    public final void onScanResult(int i, ScanResult scanResult) {
        BleManager bleManager = this.viewModel;
        // Unless filtering is off or the device is known, keep only devices that advertise
        // a bike service or carry a bike-like name.
        accepted: {
            try {
                // Filtering runs only when allowAllDevices is false and BikeHelper.vibrateOnAlert
                // is true, and a device isBikeDevice already accepts skips it; otherwise execution
                // falls through to the naming code below the labeled block.
                if (!bleManager.allowAllDevices && BikeHelper.vibrateOnAlert) {
                    BluetoothDevice device = scanResult.getDevice();
                    if (!bleManager.isBikeDevice(device)) {
                        ScanRecord scanRecord = scanResult.getScanRecord();
                        noServiceMatch: {
                            if (scanRecord != null && scanRecord.getServiceUuids() != null) {
                                // Any advertised UUID matching one of the three bike services
                                // breaks out of the accepted block; running out of UUIDs breaks
                                // out to the name check instead.
                                HashSet set = new HashSet<>(Arrays.asList(new ParcelUuid[]{
                                        new ParcelUuid(BLEConstants.authServiceUuid),
                                        new ParcelUuid(BLEConstants.configServiceUuid),
                                        new ParcelUuid(BLEConstants.mainServiceUuid)}));
                                Iterator<ParcelUuid> iterator = scanRecord.getServiceUuids().iterator();
                                do {
                                    if (!iterator.hasNext()) {
                                        break noServiceMatch;
                                    }
                                } while (!set.contains(iterator.next()));
                                break accepted;
                            }
                        }
                        // The name check is reached only when the device's own name is null and
                        // the scan record carries a name; a null device, a named device or a
                        // nameless record rejects the result.
                        if (device == null || device.getName() != null || scanRecord == null
                                || scanRecord.getDeviceName() == null) {
                            return;
                        }
                        // Locale.ROOT keeps the lowercasing independent of the user's locale, so
                        // the four name fragments match the same way everywhere.
                        String lowerName = scanRecord.getDeviceName().toLowerCase(Locale.ROOT);
                        if (!lowerName.contains("dat bike") && !lowerName.contains("datbike")
                                && !lowerName.contains("quantum") && !lowerName.contains("weaver")) {
                            return;
                        }
                    }
                }
            } catch (SecurityException e) {
                e.getMessage();
                return;
            } catch (Exception e) {
                e.getMessage();
                return;
            }
        }
        // The name comes from the device, then from the scan record, then from a fallback label.
        BluetoothDevice device = scanResult.getDevice();
        String name = device.getName();
        if (name == null && scanResult.getScanRecord() != null && scanResult.getScanRecord().getDeviceName() != null) {
            name = scanResult.getScanRecord().getDeviceName();
        }
        int index = 0;
        if (name == null || name.trim().isEmpty()) {
            String address = device.getAddress();
            // The fallback uses the last five address characters, so AA:BB:CC:DD:EE:FF (length 17,
            // substring from 12) yields the suffix EE:FF; Math.max guards addresses shorter than
            // five characters.
            name = "Dat Bike (" + address.substring(Math.max(0, address.length() - 5)) + ")";
        }
        int rssi = scanResult.getRssi();
        bleManager.scannedAddresses.add(device.getAddress());
        LiveValue discoveredBikes = bleManager.devicesLive;
        List current = (List) discoveredBikes.getValue();
        // Works on a copy, so the list held by devicesLive is never mutated in place and a fresh
        // list is posted.
        List bikes = current != null ? new ArrayList<>(current) : new ArrayList<>();
        // Linear search by address; index ends as -1 when no entry matches, so the same device
        // never appears twice.
        while (true) {
            if (index >= bikes.size()) {
                index = -1;
                break;
            }
            if (((DiscoveredBike) bikes.get(index)).getAddress().equals(device.getAddress())) {
                break;
            }
            index++;
        }
        if (index >= 0) {
            DiscoveredBike bike = (DiscoveredBike) bikes.get(index);
            // An existing entry is replaced in place with the new name and RSSI, keeping the list
            // order stable.
            bikes.set(index, new DiscoveredBike(bike.getAddress(), name, rssi));
        } else {
            bikes.add(new DiscoveredBike(device.getAddress(), name, rssi));
        }
        discoveredBikes.postValue(bikes);
    }

    @Override
    public final void onScanFailed(int i) {
        // Failures during a connection attempt leave the state untouched.
        if (!this.viewModel.isConnecting()) {
            this.viewModel.setState(ConnectionState.ERROR);
        }
    }
}
