/*
 * Tests of RSSI-driven automation. In the service, smart key powers the bike on and off and
 * shipper mode unlocks and locks it, both driven by the rssi set on a StandInBike.
 * AssistStateMachine and LockAlertMonitor are also fed hand-made samples directly, so their
 * counters and timestamps can be checked. Tuning comes from static BikeHelper fields such as
 * retryCounter and weakRssiThreshold, set per test. Static state is shared across tests, so
 * tearDown runs TestSupport.reset.
 */
package com.du.dtc.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import app.core.AssistStateMachine;
import app.core.BikeHelper;
import app.core.BleManager;
import app.core.LockAlertMonitor;

import com.du.dtc.bike.activity.MainActivity;
import com.du.dtc.bike.ble.BikeData;
import com.du.dtc.bike.model.LockStatus;
import com.du.dtc.bike.standin.StandInBike;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** S7: smart key (auto power on/off by RSSI) and shipper mode (auto unlock/lock by RSSI). */
@RunWith(RobolectricTestRunner.class)
public class ProximityTest {
    private ServiceController<BikeBackgroundService> service;

    @After
    public void tearDown() {
        TestSupport.reset();
    }


    /**
     * Same set-up as in LinkTest, with the mode fixed to CONTROL_V2. It waits for a connected link
     * with a known lock status.
     */
    private BleManager linkedBike(StandInBike bike) {
        TestSupport.saveBike(bike, "CONTROL_V2");
        service = Robolectric.buildService(BikeBackgroundService.class).create().startCommand(0, 1);
        BleManager ble = BleManager.getInstance();
        TestSupport.waitFor("bike ready", () -> ble.isConnected() && !(ble.lockStatusLive.getValue() instanceof LockStatus.Unknown));
        return ble;
    }

    @Test
    public void smartKeyTurnsTheBikeOnNearbyAndOffWhenTheRiderLeaves() {
        StandInBike bike = TestSupport.bikeInRange();
        // -60 is a strong signal, so the service powers the bike on by itself. Dropping to -95
        // below makes it power the bike off.
        bike.rssi = -60;
        linkedBike(bike);
        TestSupport.waitFor("auto power on", () -> bike.pcbState == 2);

        bike.rssi = -95;
        TestSupport.waitFor("auto power off", () -> bike.pcbState == 0);
    }

    @Test
    public void shipperModeFromTheMainScreenUnlocksNearbyAndLocksWhenLeft() {
        BikeHelper.retryCounter = 1; // "ultra sensitive": 0.8 s dwell, no averaging
        StandInBike bike = TestSupport.bikeInRange();
        // The bike starts armed with a weak signal. Nothing should unlock it until the rssi rises.
        bike.armed = true;
        bike.rssi = -90;
        linkedBike(bike);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The quick button turns on shipper mode. It sets the static session flag and the stored
        // isShipperMode pref, and it stops the running service.
        main.btnQuick2.performClick();
        assertTrue(BikeHelper.guestSessionActive);
        assertTrue(TestSupport.app().getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE).getBoolean("isShipperMode", false));
        assertNotNull(shadowOf(TestSupport.app()).getNextStoppedService());
        service.destroy(); // the system ends the old service before it starts the new one
        service = null;
        // Called with a null controller, this builds the controller for the restarted service. The
        // non-null result shows that a restart was requested.
        service = TestSupport.runStartedServices(service);
        assertNotNull(service);

        bike.rssi = -55;
        // A strong signal must both disarm the bike and power it on. A weak one afterwards must
        // arm it and power it off.
        TestSupport.waitFor("shipper unlock", () -> !bike.armed && bike.pcbState == 2);
        bike.rssi = -95;
        TestSupport.waitFor("shipper lock", () -> bike.armed && bike.pcbState == 0);
    }

    @Test
    public void smartKeyKeepsTheBikeOnWhileRidingAndTurnsItOffWhenParked() {
        BikeHelper.retryCounter = 2; // "instant" sensitivity: no dwell time
        StandInBike bike = TestSupport.bikeInRange();
        bike.pcbState = 2;
        bike.rssi = -72; // between the thresholds: the service's own automation stays idle
        BleManager ble = linkedBike(bike);
        TestSupport.waitFor("bike on in the app", () -> !BikeBackgroundService.bikeData.isPCBOff());
        // The machine is driven by hand, outside the service, with a BikeData reporting 30 km/h.
        AssistStateMachine assist = new AssistStateMachine();
        BikeData riding = new BikeData();
        riding.pcbState = 3;
        riding.speed = 30;

        assist.update(-60, ble, riding);
        assist.update(-95, ble, riding);
        assist.update(-95, ble, riding);
        // While the reported speed is 30, weak samples add no retry, so the bike stays on.
        assertEquals(0, assist.retryCount);

        riding.speed = 0;
        riding.pcbState = 2;
        // Once speed is 0, two weak samples make one retry. The machine then turns off the real
        // bike through ble.
        assist.update(-95, ble, riding);
        assist.update(-95, ble, riding);
        assertEquals(1, assist.retryCount);
        TestSupport.waitFor("parked bike turned off", () -> bike.pcbState == 0);
        // a signal just above the weak threshold does not end the weak run (4 dB hysteresis)
        AssistStateMachine hysteresis = new AssistStateMachine();
        hysteresis.update(-85, ble, riding);
        // -85 starts a weak run and records its start time in belowSince.
        long since = hysteresis.belowSince;
        // threshold + 2 stays inside the band, so belowSince keeps its value. threshold + 4
        // reaches the band's edge and resets it to 0.
        hysteresis.update(BikeHelper.weakRssiThreshold + 2, ble, riding);
        assertEquals(since, hysteresis.belowSince);
        hysteresis.update(BikeHelper.weakRssiThreshold + 4, ble, riding);
        assertEquals(0, hysteresis.belowSince);
    }

    @Test
    public void shipperLockFailureAlertsOnceAndANearSignalClearsIt() {
        BikeHelper.retryCounter = 2;
        StandInBike bike = TestSupport.bikeInRange();
        bike.rssi = -72; // between the thresholds: the service's own automation stays idle
        BleManager ble = linkedBike(bike);
        LockAlertMonitor monitor = LockAlertMonitor.getInstance(TestSupport.app());
        // A sample with pcbState 2 shows a bike still on after a lock attempt.
        BikeData stillOn = new BikeData();
        stillOn.pcbState = 2;
        NotificationManager nm = (NotificationManager) TestSupport.app().getSystemService(Context.NOTIFICATION_SERVICE);

        monitor.onSample(-95, ble, stillOn);
        // Moves alertSince back by 10 001 ms, just over 10 s. The next weak sample then treats the
        // lock as overdue and posts notification 9002.
        monitor.alertSince = System.currentTimeMillis() - 10_001; // the first lock attempt was 10 s ago
        monitor.onSample(-95, ble, stillOn);
        assertNotNull(shadowOf(nm).getNotification(9002));
        assertTrue(monitor.alertSent);

        // After two strong samples, the alert notification must be gone.
        monitor.onSample(-50, ble, stillOn);
        monitor.onSample(-50, ble, stillOn);
        assertNull(shadowOf(nm).getNotification(9002));
    }
}
