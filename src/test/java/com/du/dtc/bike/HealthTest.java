/*
 * Tests HealthActivity against live readings in the static BikeBackgroundService.bikeData and
 * against logs written to the database, which feed the all-time maxima. The battery-health report
 * runs in the background and is kept in the static HealthActivity.cachedReport. Readings arrive
 * either from a StandInBike pushing telemetry or from fields set by hand followed by a
 * DATA_UPDATED broadcast. The cached report and BikeHelper.lastSeenTimestamp are static, so setUp
 * and tearDown clear them.
 */
package com.du.dtc.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import app.core.BikeHelper;
import app.core.BleManager;

import com.du.dtc.bike.activity.HealthActivity;
import com.du.dtc.bike.ble.BikeData;
import com.du.dtc.bike.db.BikeDatabase;
import com.du.dtc.bike.db.BikeLogEntity;
import com.du.dtc.bike.standin.StandInBike;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** D2: HealthActivity: live battery/throttle readings, all-time maxima, battery-health report, release date, refresh. */
@RunWith(RobolectricTestRunner.class)
public class HealthTest {

    @Before
    public void setUp() {
        // The cached report outlives activity instances. Without this, a report from an earlier
        // test would be reused here.
        HealthActivity.cachedReport = null;
    }

    @After
    public void tearDown() {
        HealthActivity.cachedReport = null;
        // Set by the release-date test and static, so it would leak into the next test.
        BikeHelper.lastSeenTimestamp = 0;
        TestSupport.reset();
    }

    /**
     * Writes one log row with soc and voltage fixed. Speed, charge and discharge vary so the
     * maxima can be checked.
     */
    private static void log(long ts, int speed, float charge, float discharge) {
        BikeLogEntity e = new BikeLogEntity();
        e.timestamp = ts;
        e.speed = speed;
        e.maxCharge = charge;
        e.maxDischarge = discharge;
        e.soc = 60;
        e.voltage = 70;
        BikeDatabase.getInstance(TestSupport.app()).bikeLogDao().insertLog(e);
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    private static void waitForReport(HealthActivity health) {
        // The report is done when the analysis flag is cleared and at least one advice view has
        // been added.
        TestSupport.waitFor("health report", () -> !health.analysisRunning && health.adviceContainer.getChildCount() > 0);
    }

    private static void dataUpdated(HealthActivity health) {
        // setPackage keeps the broadcast inside the app. idle() lets the receiver run and update
        // the views.
        health.sendBroadcast(new Intent("com.du.dtc.bike.DATA_UPDATED").setPackage(health.getPackageName()));
        TestSupport.idle();
    }

    @Test
    public void liveReadingsMaximaAndReportFromPickedReleaseDate() {
        StandInBike bike = TestSupport.bikeInRange();
        TestSupport.saveBike(bike, "CONTROL_V2");
        Robolectric.buildService(BikeBackgroundService.class).create().startCommand(0, 1);
        TestSupport.waitFor("bike ready", () -> BleManager.getInstance().isConnected());
        bike.pushTelemetry();
        TestSupport.waitFor("battery data", () -> BikeBackgroundService.bikeData.cycles == 57
                && !BikeBackgroundService.bikeData.cellVoltages.isEmpty());
        long now = System.currentTimeMillis();
        log(now - 3_600_000, 32, 4.5f, -12.5f);
        // The maxima over these two rows are 41 km/h, charge 4.5 A and discharge -30 A.
        log(now - 1_800_000, 41, 2.0f, -30f);

        HealthActivity health = Robolectric.buildActivity(HealthActivity.class).setup().get();
        assertEquals(health.getString(R.string.health_cycles_format, 57.0), text(health.cyclesText));
        assertEquals(health.getString(R.string.health_battery_perfect), text(health.batteryWarningText));
        TestSupport.waitFor("maxima", () -> "41 km/h".equals(text(health.maxSpeedText)));
        // Discharge is shown as a magnitude: -30 is below -12.5 and appears as "30.0 A".
        assertEquals("30.0 A", text(health.maxDischargeText));
        assertEquals("4.5 A", text(health.maxChargeText));

        // With no release date known, the activity opened this picker by itself during setup.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2024, Calendar.JANUARY, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        waitForReport(health);
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(health.getSharedPreferences("BikeFreqPrefs", 0).getLong("bikeReleaseDateMs", 0));
        // The stored value is epoch milliseconds. Read back through Calendar in the default zone,
        // it gives the picked day.
        assertEquals(15, day.get(Calendar.DAY_OF_MONTH));
        assertNotNull(HealthActivity.cachedReport);

        bike.cycles = 58;
        bike.pushTelemetry();
        // A new telemetry push updates the cycles text on the open screen without reopening it.
        TestSupport.waitFor("live refresh", () -> health.getString(R.string.health_cycles_format, 58.0).equals(text(health.cyclesText)));
        health.refreshButton.performClick();
        assertTrue(health.analysisRunning);
        // While a refresh runs, the button is disabled so a second analysis cannot be queued.
        assertFalse(health.refreshButton.isEnabled());
        waitForReport(health);
        assertTrue(health.refreshButton.isEnabled());
    }

    @Test
    public void cellAndThrottleVerdictsAtTheirThresholds() {
        BikeData data = BikeBackgroundService.bikeData;
        HealthActivity health = Robolectric.buildActivity(HealthActivity.class).setup().get();
        // Before any reading arrives, the screen shows waiting-for-cell and throttle-off.
        assertEquals(health.getString(R.string.health_battery_waiting_cell), text(health.batteryWarningText));
        assertEquals(health.getString(R.string.health_throttle_off), text(health.throttleWarning));

        data.pcbState = 3;
        data.cellDiff = 0.029;
        data.adc1 = 0.86;
        data.adc2 = 0.92;
        // Each block sets readings by hand and broadcasts them, then checks the verdict those
        // values give. Here the pcbState is 3 and the bike is at rest.
        dataUpdated(health);
        assertEquals(health.getString(R.string.health_battery_perfect), text(health.batteryWarningText));
        assertEquals(health.getString(R.string.health_throttle_warning_rest), text(health.throttleWarning));

        data.cellDiff = 0.08;
        data.speed = 20;
        data.adc1 = 0.9;
        data.adc2 = 1.01;
        // The cell difference rises from 0.029 to 0.08 while riding at 20 km/h with adc2 at 1.01.
        dataUpdated(health);
        assertEquals(health.getString(R.string.health_battery_slight_diff), text(health.batteryWarningText));
        assertEquals(health.getString(R.string.health_throttle_danger_phase), text(health.throttleWarning));

        data.adc2 = 0.95;
        dataUpdated(health);
        // Lowering adc2 from 1.01 to 0.95 at the same speed turns the danger verdict into safe.
        assertEquals(health.getString(R.string.health_throttle_safe), text(health.throttleWarning));
    }

    @Test
    public void knownReleaseDateWithoutLogsReportsMissingDataThenCachedReportIsReused() {
        // A last-seen time about 400 days back gives the activity a known release date, so no
        // picker is needed.
        BikeHelper.lastSeenTimestamp = System.currentTimeMillis() - 400L * 24 * 3_600_000;
        HealthActivity empty = Robolectric.buildActivity(HealthActivity.class).setup().get();
        TestSupport.waitFor("analysis ended", () -> !empty.analysisRunning);
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
        assertTrue(empty.refreshButton.isEnabled());
        assertEquals(0, empty.adviceContainer.getChildCount());
        // With no logs, the analysis ends with a toast and no advice, and the maxima show "--".
        TestSupport.waitFor("no maxima", () -> "--".equals(text(empty.maxSpeedText)));

        log(System.currentTimeMillis() - 60_000, 25, 1f, -5f);
        empty.refreshButton.performClick();
        // One log from a minute ago is enough for the refresh to produce a report.
        waitForReport(empty);
        Dialog before = ShadowDialog.getLatestDialog();
        HealthActivity again = Robolectric.buildActivity(HealthActivity.class).setup().get();
        assertFalse(again.analysisRunning);
        assertEquals(empty.adviceContainer.getChildCount(), again.adviceContainer.getChildCount());
        // The second screen reuses cachedReport: it starts no analysis, shows the same advice
        // count and opens no new dialog.
        assertEquals(before, ShadowDialog.getLatestDialog());
    }
}
