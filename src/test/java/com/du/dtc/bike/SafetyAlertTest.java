/*
 * Tests that SafetyMonitor, reached as service.sessionManager.safetyMonitor, turns bike telemetry
 * into alert notifications. Each step changes a StandInBike field and pushes a notify through
 * dashboard() or battery(). It waits until BikeBackgroundService.bikeData shows the new value,
 * then reads titles and texts from TestSupport.bikeAlerts. notifications().cancelAll() is called
 * between steps, so each assertion sees only alerts raised after it. Elapsed time is produced by
 * moving the monitor's own time fields (lastChangeTime, lastState) back, not by waiting.
 */
package com.du.dtc.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import app.core.AlarmSpeaker;
import app.core.BikeHelper;
import app.core.BleManager;
import app.core.SafetyMonitor;

import com.du.dtc.bike.ble.BLEConstants;
import com.du.dtc.bike.ble.BikeData;
import com.du.dtc.bike.standin.StandInBike;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** S5: safety alerts (motor/BMS temperature, charge level, charger unplugged, speed, maintenance) as notifications. */
@RunWith(RobolectricTestRunner.class)
public class SafetyAlertTest {

    private StandInBike bike;
    private BikeBackgroundService service;

    @Before
    public void setUp() {
        // AlarmSpeaker.spokenAt is a static collection, so it is cleared both before and after
        // each test.
        AlarmSpeaker.spokenAt.clear();
        bike = TestSupport.bikeInRange();
        TestSupport.saveBike(bike, "CONTROL_V2");
        // get() returns the service instance itself, which gives access to sessionManager and the
        // ready flag.
        service = Robolectric.buildService(BikeBackgroundService.class, new Intent()).create().startCommand(0, 1).get();
        TestSupport.waitFor("bike ready", () -> service.ready);
        // No quiet hours, whatever the time of day the test runs at.
        BikeHelper.quietStartMinutes = 0;
        BikeHelper.quietEndMinutes = 0;
    }

    @After
    public void tearDown() {
        AlarmSpeaker.spokenAt.clear();
        TestSupport.reset();
    }

    @Test
    public void hotMotorRaisesAlertNotification() {
        bike.motorTemp = 125;
        // dashboard() returns only after bikeData shows the value and queued work has run, so any
        // alert has already been posted.
        dashboard(d -> d.tempMotor == 125);

        assertEquals(List.of("Motor overheating"), alertTitles());
        assertEquals("Motor temperature 125 °C. Slow down.", alertTexts().get(0));
    }

    @Test
    public void alertNotifiesOncePerEpisode() {
        bike.motorTemp = 125;
        dashboard(d -> d.tempMotor == 125);
        // 126 is still the same overheating episode and gives no alert. Falling to 90 ends the
        // episode, so 121 starts a new one and alerts again.
        notifications().cancelAll();

        bike.motorTemp = 126;
        dashboard(d -> d.tempMotor == 126);
        assertEquals(List.of(), alertTitles());

        bike.motorTemp = 90;
        dashboard(d -> d.tempMotor == 90);
        bike.motorTemp = 121;
        dashboard(d -> d.tempMotor == 121);
        assertEquals(List.of("Motor overheating"), alertTitles());
    }

    @Test
    public void thermalAlertsFollowThresholdCurrentAndSwitch() {
        // At the threshold (110 °C) is not above it; a hot battery counts only while charging.
        bike.motorTemp = 110;
        dashboard(d -> d.tempMotor == 110);
        // Four NTC readings of 50 must give a tempBms of 50.
        bike.ntcs = new double[]{50, 50, 50, 50};
        battery(d -> d.tempBms == 50);
        assertEquals(List.of(), alertTitles());

        // A positive current of 3.0 means charging, which lets the 50 °C battery count as
        // overheating.
        bike.current = 3.0;
        battery(d -> d.current == 3.0);
        assertEquals(List.of("Battery overheating"), alertTitles());

        // The high-temperature switch off: no alert however hot.
        notifications().cancelAll();
        BikeHelper.vibrationEnabled = false;
        bike.motorTemp = 130;
        dashboard(d -> d.tempMotor == 130);
        assertEquals(List.of(), alertTitles());
    }

    @Test
    public void chargeLevelAndUnpluggedCharger() {
        bike.current = 3.0;
        bike.soc = 0.92;
        // soc 0.92 arrives as 92, so the wait on > 91 ends only after the new sample.
        battery(d -> d.soc > 91);
        assertEquals(List.of("Battery almost full"), alertTitles());

        // Unplugged after a minute of charging below 90 %: power lost.
        notifications().cancelAll();
        bike.soc = 0.60;
        battery(d -> d.soc < 61);
        // Moves the last charge-state change back by 61 s, so charging looks longer than a minute.
        // A negative current at 60 % then reports lost power.
        monitor().lastChangeTime -= 61_000L;
        bike.current = -0.4;
        battery(d -> d.current < 0);
        assertEquals(List.of("Charging power lost"), alertTitles());

        // Plugged and unplugged again at once: no alert.
        notifications().cancelAll();
        bike.current = 3.0;
        // Without the backdating, charging has only just begun, and the unplug that follows raises
        // nothing.
        battery(d -> d.current > 0);
        bike.current = -0.4;
        battery(d -> d.current < 0);
        assertEquals(List.of(), alertTitles());

        // A reading without voltage is no reading: the charge state is left as it was.
        bike.current = 3.0;
        battery(d -> d.current > 0);
        monitor().lastChangeTime -= 61_000L;
        // With voltage 0, the sample is ignored. The earlier backdating therefore leads to no
        // alert.
        bike.voltage = 0;
        bike.current = -0.4;
        battery(d -> d.current < 0);
        assertEquals(List.of(), alertTitles());
    }

    @Test
    public void speedAlertOncePerEpisodeAtMostEveryTwoMinutes() {
        bike.speedKmh = 72;
        dashboard(d -> d.speed == 72);
        assertEquals(List.of("Speeding"), alertTitles());
        assertEquals("Current speed 72 km/h. Slow down.", alertTexts().get(0));

        notifications().cancelAll();
        // 75 km/h stays inside the first episode. 50 ends it, yet 70 still raises nothing within
        // two minutes of the last alert.
        bike.speedKmh = 75;
        dashboard(d -> d.speed == 75);
        bike.speedKmh = 50;
        dashboard(d -> d.speed == 50);
        bike.speedKmh = 70;
        dashboard(d -> d.speed == 70);
        assertEquals(List.of(), alertTitles());

        // Two minutes after the last alert, a new overspeed alerts again.
        monitor().lastState = (Long) monitor().lastState - 121_000L;
        bike.speedKmh = 71;
        dashboard(d -> d.speed == 71);
        assertEquals(List.of("Speeding"), alertTitles());
    }

    @Test
    public void maintenanceMilestonesSkipPassedOnesThenWarnAndRemind() {
        // Release date 10 days ago; the odometer offset brings the bike's 1 234.5 km to 3 700 km.
        TestSupport.settleBle();
        BikeHelper.lastSeenTimestamp = System.currentTimeMillis() - 10 * 86_400_000L;
        // The offset is added to the bike's odometer: 1 234.5 km + 2 465.5 km = 3 700 km.
        BikeHelper.sampleRatio = 2465.5;
        bike.motorTemp = 36;
        dashboard(d -> d.tempMotor == 36);
        // Service 1 (1 000 km) and the earlier self-checks count as done; the last self-check is due.
        assertEquals(List.of("Service due: Regular self-check"), alertTitles());

        notifications().cancelAll();
        // 1 384 500 m reads as 1 384.5 km, plus 2 465.5 km = 3 850 km. That is close enough to the
        // next milestones for a "coming up" notice.
        bike.odoMetres = 1_384_500;
        dashboard(d -> d.odo == 1384.5);
        // The titles are sorted so the check does not depend on the order in which the
        // notifications are returned.
        assertEquals(List.of("Service coming up: Regular self-check", "Service coming up: Service 2"), sorted(alertTitles()));

        notifications().cancelAll();
        // 1 454.5 + 2 465.5 = 3 920 km, which is "due soon".
        bike.odoMetres = 1_454_500;
        dashboard(d -> d.odo == 1454.5);
        assertEquals(List.of("Service due soon: Regular self-check", "Service due soon: Service 2"), sorted(alertTitles()));

        notifications().cancelAll();
        // 1 535.5 + 2 465.5 = 4 001 km, which passes the 4 000 km milestone quoted in the text.
        bike.odoMetres = 1_535_500;
        dashboard(d -> d.odo == 1535.5);
        assertEquals(List.of("Service due: Regular self-check", "Service due: Service 2"), sorted(alertTitles()));
        assertTrue(alertTexts().contains("Best done at an official dealer. Milestone: 4,000 km or 6 months"));

        // The maintenance switch off: nothing more.
        notifications().cancelAll();
        BikeHelper.locationEnabled = false;
        // This would be 4 850 km, but with locationEnabled false, maintenance raises nothing.
        bike.odoMetres = 2_384_500;
        dashboard(d -> d.odo == 2384.5);
        assertEquals(List.of(), alertTitles());
    }

    private SafetyMonitor monitor() {
        return service.sessionManager.safetyMonitor;
    }

    /** The bike sends its dashboard (speed, odometer, motor temperature) and the app takes the sample. */
    private void dashboard(Predicate<BikeData> arrived) {
        // The link is settled before each notify, so the sample is read on a link that is not
        // busy.
        TestSupport.settleBle();
        bike.notifyChanged(BLEConstants.dashboardDataCharUuid);
        TestSupport.waitFor("dashboard sample", () -> arrived.test(BikeBackgroundService.bikeData));
        // Lets queued work that follows the sample, such as posting alerts, finish before the
        // caller asserts.
        TestSupport.idle();
    }

    /** The bike sends its battery data (voltage, current, charge, BMS temperatures). */
    private void battery(Predicate<BikeData> arrived) {
        TestSupport.settleBle();
        bike.notifyChanged(BLEConstants.batteryDataCharUuid);
        TestSupport.waitFor("battery sample", () -> arrived.test(BikeBackgroundService.bikeData));
        TestSupport.idle();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) TestSupport.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static List<String> alertTitles() {
        List<String> out = new ArrayList<>();
        for (Notification n : TestSupport.bikeAlerts()) {
            // String.valueOf turns a missing title into "null" instead of throwing.
            out.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        }
        return out;
    }

    private static List<String> alertTexts() {
        List<String> out = new ArrayList<>();
        for (Notification n : TestSupport.bikeAlerts()) {
            out.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        return out;
    }

    private static List<String> sorted(List<String> list) {
        // Sorts a copy in natural order (a null comparator), leaving the caller's list unchanged.
        List<String> out = new ArrayList<>(list);
        out.sort(null);
        return out;
    }

}
