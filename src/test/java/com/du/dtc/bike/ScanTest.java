/*
 * Robolectric tests of StartActivity's scan-and-pick flow against a bike that TestSupport puts in
 * range. Each test opens the start screen through startScreen and starts a scan with the toggle
 * button. It then lets the main looper run and checks the device list rows, the latest dialog that
 * ShadowDialog saw, and what BleManager saved for the picked bike. A row tap starts a firmware
 * read that finishes later, so pickFirstRow waits for the ConnectionDialog before any mode button
 * is pressed. Prefs, the BleManager singleton and shadows are shared by all tests.
 */
package com.du.dtc.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import app.core.BleManager;
import app.core.ConnectionDialog;

import com.du.dtc.bike.activity.AuthActivity;
import com.du.dtc.bike.activity.StartActivity;
import com.du.dtc.bike.model.ConnectionState;
import com.du.dtc.bike.standin.StandInBike;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** C3, C4: scan for nearby bikes, pick one, read its firmware, choose the mode, save and connect. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    @After
    public void tearDown() {
        // @After runs even when an assertion fails, so TestSupport.reset still clears the shared
        // state before the next test builds its own screen.
        TestSupport.reset();
    }

    private static StartActivity startScreen() {
        // commit() writes synchronously, so the language-dialog flag is already stored when
        // setup() below runs onCreate, onStart and onResume.
        TestSupport.app().getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE).edit()
                .putBoolean("has_shown_language_dialog", true).commit();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Every test starts from the screen this click leaves, so the scan toggle and device list
        // are reached in the same state each time.
        start.btnUnderstand.performClick();
        return start;
    }

    /** Taps the row of the bike and waits for the connection-mode dialog after the firmware read. */
    private static ConnectionDialog pickFirstRow(StartActivity start) {
        // Position 0 with a null view and id 0 is the first row; callers use this only when the
        // bike they want is that row.
        start.listDevices.performItemClick(null, 0, 0);
        // waitFor polls until the predicate holds, covering the firmware read that runs between
        // the tap and the dialog; the type check skips any other dialog still on top.
        TestSupport.waitFor("connection-mode dialog", () -> ShadowDialog.getLatestDialog() instanceof ConnectionDialog);
        return (ConnectionDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void scanListsTheBikeWithItsRssiAndStopsAfter15s() {
        StandInBike bike = TestSupport.bikeInRange();
        StartActivity start = startScreen();

        start.btnScanToggle.performClick();
        TestSupport.idle();
        // The row is the device name, a newline, then the MAC and RSSI in parentheses; the test
        // sets no rssi, so -60 is the value the bike from bikeInRange advertises.
        assertEquals("Stand-in Bike\n" + bike.mac + " (RSSI: -60)", start.visibleDevices.get(0));
        assertEquals(1, start.listDevices.getAdapter().getCount());
        // While scanning, the scan label switches from the button text to the scanning state text.
        assertEquals(start.getString(R.string.state_scanning), start.tvScanLabel.getText().toString());

        // Timeline of the two scans: the first starts at 0 s; at 10 s it is stopped and a second
        // scan starts; idling to 20 s passes the first scan's 15 s mark; idling to 25 s reaches 15
        // s after the restart.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        start.btnScanToggle.performClick();   // stopped by hand and started again
        start.btnScanToggle.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Had the first scan's timer survived the manual stop, it would have ended the second scan
        // at the 15 s mark.
        assertTrue("the first scan's timeout leaves the new scan running", start.isScanning);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(start.isScanning);
        assertEquals(start.getString(R.string.btn_label_scan), start.tvScanLabel.getText().toString());
        // An empty callback list on the LE scanner shadow shows stopScan was called with the
        // scan's callback, not only the flag cleared.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        // A timeout that found a bike opens no dialog, unlike the empty scan in the next test.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void nothingFoundShowsTheBikeNotFoundDialog() {
        // Permissions are granted and the adapter enabled by hand, but no bike is installed, so
        // the scan gets no result at all.
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        StartActivity start = startScreen();

        start.btnScanToggle.performClick();
        // Idling exactly the 15 s scan time makes the timeout fire.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // android.R.id.message is the platform's message view of an AlertDialog, so the dialog's
        // text is read from there.
        assertEquals(start.getString(R.string.dialog_msg_bike_not_found),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void otherDevicesAreListedOnlyWithTheShowAllCheckbox() {
        StandInBike bike = TestSupport.bikeInRange();
        StartActivity start = startScreen();
        BluetoothDevice headset = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:66");
        // A second device with a minimal advertisement and RSSI -70, used to test the list filter.
        ScanResult headsetAd = new ScanResult(headset, ScanRecord.parseFromBytes(new byte[]{2, 0x01, 0x06}), -70,
                SystemClock.elapsedRealtimeNanos());

        start.btnScanToggle.performClick();
        // Results are delivered by calling each registered scan callback directly, as the system
        // would for a match.
        for (ScanCallback cb : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, headsetAd);
        }
        TestSupport.idle();
        // Without the checkbox the other device is filtered out, leaving only the bike's row.
        assertEquals(1, start.visibleDevices.size());

        ((CheckBox) start.findViewById(R.id.cb_show_all_devices)).setChecked(true);
        for (ScanCallback cb : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, headsetAd);
        }
        TestSupport.idle();
        assertEquals(2, start.visibleDevices.size());
        // A device with no name gets a fixed label ending with the last two bytes of its MAC in
        // parentheses; it is appended after the bike's row.
        assertEquals("Dat Bike (55:66)\n11:22:33:44:55:66 (RSSI: -70)", start.visibleDevices.get(1));

        bike.rssi = -81; // a new advertisement refreshes the bike's row in place
        bike.advertise();
        TestSupport.idle();
        // The count staying at 2 shows a repeat advertisement updates the existing row by MAC
        // rather than adding one.
        assertEquals(2, start.visibleDevices.size());
        assertEquals("Stand-in Bike\n" + bike.mac + " (RSSI: -81)", start.visibleDevices.get(0));
    }

    @Test
    public void pickingABikeReadsItsFirmwareSavesParallelModeAndConnects() {
        StandInBike bike = TestSupport.bikeInRange();
        StartActivity start = startScreen();
        start.btnScanToggle.performClick();
        TestSupport.idle();

        ConnectionDialog modes = pickFirstRow(start);
        // Picking a row ends the running scan before the firmware read and the dialog.
        assertFalse(start.isScanning);
        Button parallel = modes.getButton(DialogInterface.BUTTON_POSITIVE);
        // The bike's default firmware gets the parallel mode on the positive button.
        assertEquals(start.getString(R.string.btn_mode_parallel), parallel.getText().toString());
        parallel.performClick();

        assertEquals(bike.mac, BleManager.getSavedMac());
        // The mode is stored per MAC, so a second bike gets its own entry later in this test.
        assertEquals("PARALLEL_V2", BleManager.getModeFor(bike.mac));
        BleManager ble = BleManager.getInstance();
        // a new bike has no pin/token yet: the link comes up and asks for pairing
        TestSupport.waitFor("link to the picked bike", () -> ble.stateLive.getValue() == ConnectionState.PAIRING_REQUIRED);
        // The live GATT link belongs to the picked bike, not to any other device seen in the scan.
        assertEquals(bike.mac, ble.gatt.getDevice().getAddress());

        // another bike's firmware, read and its dialog closed, is not offered for the saved bike
        StandInBike legacy = new StandInBike("5E:ED:00:00:00:02").install(TestSupport.app());
        // An older firmware version, which makes the mode dialog offer independent mode instead of
        // parallel.
        legacy.fwVersion = "1.0.9";
        start.btnScanToggle.performClick();
        TestSupport.idle();
        // Row order between the two bikes is not fixed, so the legacy bike's row is found by its
        // MAC: 0 if the first row holds it, else 1.
        int row = start.visibleDevices.get(0).toString().contains(legacy.mac) ? 0 : 1;
        start.listDevices.performItemClick(null, row, 0);
        // The first mode dialog is still the latest until the new one opens, so the wait also
        // requires a different dialog.
        TestSupport.waitFor("second mode dialog", () -> ShadowDialog.getLatestDialog() != modes && ShadowDialog.getLatestDialog() instanceof ConnectionDialog);
        ConnectionDialog legacyModes = (ConnectionDialog) ShadowDialog.getLatestDialog();
        assertEquals(start.getString(R.string.btn_mode_independent), legacyModes.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Dismissed without a choice, so neither the saved MAC nor its mode changes.
        legacyModes.dismiss();
        start.btnAuthToggle.performClick();
        TestSupport.waitFor("mode dialog of the saved bike", () -> ShadowDialog.getLatestDialog() != legacyModes && ShadowDialog.getLatestDialog() instanceof ConnectionDialog);
        // Parallel again shows the dialog for the saved bike uses that bike's own firmware result,
        // not the legacy bike's read just before.
        assertEquals(start.getString(R.string.btn_mode_parallel), ((ConnectionDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void legacyFirmwareOffersIndependentModeAndReadOnlyIsSaved() {
        StandInBike bike = TestSupport.bikeInRange();
        bike.fwVersion = "1.0.9";
        StartActivity start = startScreen();
        start.btnScanToggle.performClick();
        TestSupport.idle();

        ConnectionDialog modes = pickFirstRow(start);
        assertEquals(start.getString(R.string.btn_mode_independent), modes.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The neutral button holds read-only mode on every firmware, alongside the
        // firmware-dependent positive button.
        Button readOnly = modes.getButton(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(start.getString(R.string.btn_mode_read_only), readOnly.getText().toString());
        readOnly.performClick();
        TestSupport.idle();
        assertEquals("READ_ONLY_V2", BleManager.getModeFor(bike.mac));
        assertEquals(bike.mac, BleManager.getSavedMac());

        // read only: no pairing prompt when the link asks for pairing; Pair leads to the login
        TestSupport.waitFor("pairing required", () -> BleManager.getInstance().stateLive.getValue() == ConnectionState.PAIRING_REQUIRED);
        // Still the same dialog: in read-only mode the PAIRING_REQUIRED state opens no pairing
        // prompt by itself.
        assertSame(modes, ShadowDialog.getLatestDialog());
        start.btnAuthToggle.performClick();
        // The auth toggle opens a confirm dialog, also a ConnectionDialog, whose positive button
        // starts the login screen.
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((ConnectionDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // getNextStartedActivity returns the intent the activity started, here the one for
        // AuthActivity.
        assertEquals(AuthActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());

        // a second bike picked has its own firmware read: the parallel mode is offered
        StandInBike second = new StandInBike("5E:ED:00:00:00:02").install(TestSupport.app());
        start.btnScanToggle.performClick();
        TestSupport.idle();
        int row = start.visibleDevices.get(0).toString().contains(second.mac) ? 0 : 1;
        // Guards the row choice: if neither row held the second bike, the tap below would pick the
        // wrong one.
        assertTrue(start.visibleDevices.get(row).toString().contains(second.mac));
        start.listDevices.performItemClick(null, row, 0);
        TestSupport.waitFor("second mode dialog", () -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog() instanceof ConnectionDialog);
        ((ConnectionDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The second bike's mode is saved under its own MAC; the first bike's READ_ONLY_V2 entry
        // is left as it was.
        assertEquals("PARALLEL_V2", BleManager.getModeFor(second.mac));
    }

    @Test
    public void unreadableFirmwareShowsTheDeviceError() {
        StandInBike bike = TestSupport.bikeInRange();
        bike.fwVersion = "";
        StartActivity start = startScreen();
        start.btnScanToggle.performClick();
        TestSupport.idle();

        start.listDevices.performItemClick(null, 0, 0);
        // The firmware error comes in a ConnectionDialog too, so the same wait as for the mode
        // dialog catches it.
        TestSupport.waitFor("device error", () -> ShadowDialog.getLatestDialog() instanceof ConnectionDialog);
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals(start.getString(R.string.err_unsupported_device_no_version),
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        // No MAC is saved when the firmware can't be read, so no bike is remembered from a failed
        // pick.
        assertNull(BleManager.getSavedMac());
    }
}
