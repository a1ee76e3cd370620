/*
 * Two Robolectric tests of TechInfoActivity. The first runs the full path: the StandInBike is
 * saved as the paired bike and BikeBackgroundService is started. The test then waits for the
 * BleManager connection and for telemetry to land in the static BikeBackgroundService.bikeData,
 * checks the formatted texts, and checks that a later reading reaches the open screen. The second
 * test skips BLE and fills bikeData by hand to check cell colours, status texts and the protection
 * detail dialog. It then checks that the screen rereads bikeData as the main looper clock
 * advances.
 */
package com.du.dtc.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.core.BleManager;
import app.core.ConnectionDialog;

import com.du.dtc.bike.activity.TechInfoActivity;
import com.du.dtc.bike.ble.BikeData;
import com.du.dtc.bike.standin.StandInBike;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/** D4: TechInfoActivity shows the bike's live technical values and BMS protection states. */
@RunWith(RobolectricTestRunner.class)
public class TechInfoTest {

    @After
    public void tearDown() {
        TestSupport.reset();
    }

    @Test
    public void showsLiveValuesOfTheConnectedBike() {
        StandInBike bike = TestSupport.bikeInRange();
        // Exactly one nonzero protection entry, so exactly one row is expected below, with "2" in
        // its value column.
        bike.protections[3] = 2;
        TestSupport.saveBike(bike, "CONTROL_V2");
        // startCommand(flags 0, startId 1) makes the service link to the saved bike on its own.
        Robolectric.buildService(BikeBackgroundService.class).create().startCommand(0, 1);
        TestSupport.waitFor("bike ready", () -> BleManager.getInstance().isConnected());
        // Telemetry is pushed only after the link is up; the wait on voltage > 0 then proves the
        // sample reached bikeData.
        bike.pushTelemetry();
        TestSupport.waitFor("battery data", () -> BikeBackgroundService.bikeData.voltage > 0);

        TechInfoActivity tech = Robolectric.buildActivity(TechInfoActivity.class).setup().get();
        TestSupport.idle();
        // Voltage is shown with two decimals; the later 69.5 must read "69.50 V".
        assertEquals("71.80 V", tech.voltageView.getText().toString());
        assertEquals("Stand-in Bike", tech.nameView.getText().toString());
        assertEquals("v1.1.12-5eedc0d", tech.fwView.getText().toString());
        assertEquals("34.5 °C", tech.motorTempView.getText().toString());
        // One view per cell voltage in the bike's telemetry: 20 cells are expected.
        assertEquals(20, tech.cellGrid.getChildCount());
        assertEquals(1, tech.protectionsContainer.getChildCount());
        ViewGroup protectionRow = (ViewGroup) tech.protectionsContainer.getChildAt(0);
        assertEquals("2", ((TextView) protectionRow.getChildAt(1)).getText().toString());

        bike.voltage = 69.5;
        bike.pushTelemetry();
        // A wait rather than idle(), because the new reading travels over BLE on background
        // threads before the activity sees it.
        TestSupport.waitFor("new reading on screen", () -> "69.50 V".equals(tech.voltageView.getText().toString()));
    }

    @Test
    public void cellSpreadErrorsAndProtectionDetails() {
        // tearDown replaces this static with a fresh BikeData, so this test starts from empty
        // lists and no service runs.
        BikeData data = BikeBackgroundService.bikeData;
        data.cellVoltages.addAll(Arrays.asList(3.25, 3.30, 3.36));
        data.vMin = 3.25;
        data.vMax = 3.36;
        // Cells 3.25, 3.30 and 3.36 give min 3.25 and max 3.36. With a spread of 0.11, cells 0 and
        // 2 (the extremes) are expected red and cell 1 is not.
        data.cellDiff = 0.11;
        // A positive current is expected to give the charging status text.
        data.current = 2.5;
        data.bmsError = 1;
        data.protections.addAll(Collections.nCopies(28, 0));
        // Index 5 holds 4 and every other entry is 0, so the only row, child 0, belongs to index
        // 5. Its dialog message is formatted with (5, 4).
        data.protections.set(5, 4);

        TechInfoActivity tech = Robolectric.buildActivity(TechInfoActivity.class).setup().get();
        TestSupport.idle();
        int red = Color.parseColor("#CC0000");
        assertEquals(red, ((ColorDrawable) tech.cellGrid.getChildAt(0).getBackground()).getColor());
        assertFalse(red == ((ColorDrawable) tech.cellGrid.getChildAt(1).getBackground()).getColor());
        assertEquals(red, ((ColorDrawable) tech.cellGrid.getChildAt(2).getBackground()).getColor());
        assertEquals(tech.getString(R.string.tech_status_charging), tech.statusView.getText().toString());
        assertEquals(tech.getString(R.string.tech_status_error), tech.bmsErrorView.getText().toString());
        assertEquals(tech.getString(R.string.tech_status_none), tech.pcbErrorView.getText().toString());

        View name = ((ViewGroup) tech.protectionsContainer.getChildAt(0)).getChildAt(0);
        name.performClick();
        ConnectionDialog dialog = (ConnectionDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(tech.getString(R.string.protection_info_message, 5, 4), message.getText().toString());

        // Only cellDiff changes; vMin and vMax still mark cells 0 and 2. Cell 0 losing its red
        // within 1000 ms of looper time shows that the colour follows cellDiff and that the
        // activity refreshes on that clock.
        data.cellDiff = 0.02;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(red == ((ColorDrawable) tech.cellGrid.getChildAt(0).getBackground()).getColor());
    }
}
