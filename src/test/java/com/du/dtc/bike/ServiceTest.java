/*
 * Robolectric tests of BikeBackgroundService, each driven through a ServiceController whose
 * startCommand delivers intents the way the system would. startLinked saves the bike with a mode,
 * starts the service and waits until the link is READY and authorized. Most tests then change the
 * bike's fields, push telemetry or send intents, and poll the service, the static
 * BikeBackgroundService.bikeData, the status notification or the log database until the effect
 * shows. press copies the intent behind a notification button into startCommand, so the button
 * handling is tested without the notification UI. Static flags and singletons are shared with the
 * code under test and cleared by TestSupport.reset after each test.
 */
package com.du.dtc.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.core.BikeHelper;
import app.core.BikeMessages;
import app.core.BleManager;

import com.du.dtc.bike.db.BikeDatabase;
import com.du.dtc.bike.db.BikeLogEntity;
import com.du.dtc.bike.model.ConnectionState;
import com.du.dtc.bike.standin.StandInBike;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

/** S1 S2 S3 S9: the foreground service, its polling, notification, log rows and actions. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    @After
    public void tearDown() {
        // Runs after failures too, so a test that dies mid-link leaves no saved bike, database
        // rows or static flags for the next.
        TestSupport.reset();
    }

    static ServiceController<BikeBackgroundService> startService(Intent intent) {
        // create() then startCommand(0, 1): flags 0 and startId 1; later intents in a test use
        // startIds 2 and 3.
        ServiceController<BikeBackgroundService> c = Robolectric.buildService(BikeBackgroundService.class, intent);
        c.create().startCommand(0, 1);
        return c;
    }

    /** Starts the service for the saved bike, in range but outside the smart key's near and far zones. */
    static ServiceController<BikeBackgroundService> startLinked(StandInBike bike) {
        // The RSSI is set before the bike is saved and the service started, so every reading the
        // service gets is already at -72.
        bike.rssi = -72;
        TestSupport.saveBike(bike, "PARALLEL_V2");
        ServiceController<BikeBackgroundService> c = startService(new Intent(TestSupport.app(), BikeBackgroundService.class));
        // Returns only once the link is up and authorized, so callers can send commands right
        // away.
        TestSupport.waitFor("link ready", () -> ready(c.get()));
        return c;
    }

    static boolean ready(BikeBackgroundService svc) {
        // Boolean.TRUE.equals treats a null authorizedLive value as not authorized rather than
        // throwing on unboxing.
        return svc.bike != null && svc.bike.stateLive.getValue() == ConnectionState.READY
                && Boolean.TRUE.equals(svc.bike.authorizedLive.getValue());
    }

    static Notification status() {
        NotificationManager nm = (NotificationManager) TestSupport.app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(888);
    }

    /** Sends the intent of the status notification's button with that title to the service. */
    static void press(ServiceController<BikeBackgroundService> c, String title) {
        for (Notification.Action a : status().actions) {
            // contentEquals compares the String to the CharSequence title, which equals() would
            // reject if the title is not a String.
            if (title.contentEquals(a.title)) {
                // getSavedIntent unwraps the intent held by the action's PendingIntent; startId 2
                // marks it as a later start command.
                c.withIntent(shadowOf(a.actionIntent).getSavedIntent()).startCommand(0, 2);
                return;
            }
        }
        // A missing button fails the test instead of returning with nothing pressed.
        throw new AssertionError("no button " + title);
    }

    @Test
    public void serviceLinksSavedBikePollsTelemetryAndNotificationButtonsWork() {
        StandInBike bike = TestSupport.bikeInRange();
        bike.speedKmh = 23;
        ServiceController<BikeBackgroundService> c = startLinked(bike);
        // SOC above 70 marks the first telemetry sample; speed and odometer are checked after it.
        TestSupport.waitFor("telemetry", () -> BikeBackgroundService.bikeData.soc > 70);
        assertEquals(23.0, BikeBackgroundService.bikeData.speed, 0.01);
        // 1234.5 km is the bike's odometer reading as the bike object reports it; the test does
        // not set it.
        assertEquals(1234.5, BikeBackgroundService.bikeData.odo, 0.01);
        assertNotNull(shadowOf(c.get()).getLastForegroundNotification());

        String turnOn = TestSupport.app().getString(R.string.notif_action_turn_on);
        // actions is null until the service posts a notification with buttons; the first button
        // reads turn-on while the bike is off.
        TestSupport.waitFor("turn-on button", () -> status().actions != null && turnOn.contentEquals(status().actions[0].title));
        press(c, turnOn);
        // pcbState 2 is the parked state (see the log test), which the bike reaches after the
        // turn-on command.
        TestSupport.waitFor("bike on", () -> bike.pcbState == 2);
        TestSupport.waitFor("status text", () -> BikeMessages.parkText.contentEquals(
                status().extras.getCharSequence(Notification.EXTRA_TEXT)));
        press(c, TestSupport.app().getString(R.string.notif_action_find));
        // Exactly one beep: the find command is sent once and not repeated by polling.
        TestSupport.waitFor("bike beeps", () -> bike.findCount == 1);
        String turnOff = TestSupport.app().getString(R.string.notif_action_turn_off);
        // Once the bike is on, the first button flips to turn-off.
        TestSupport.waitFor("turn-off button", () -> turnOff.contentEquals(status().actions[0].title));
    }

    @Test
    public void lostLinkIsReconnected() {
        StandInBike bike = TestSupport.bikeInRange();
        BikeBackgroundService svc = startLinked(bike).get();
        bike.dropConnection();
        // svc.ready drops when the link goes, even before any reconnect attempt.
        TestSupport.waitFor("link lost", () -> !svc.ready);
        // Six seconds of main-looper time let the service's delayed reconnect run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        TestSupport.waitFor("link back", () -> ready(svc) && svc.ready);
    }

    @Test
    public void logRowsOnIntervalOfThePowerStateAndOnCurrentFlip() {
        StandInBike bike = TestSupport.bikeInRange();
        bike.current = -3.0;    // discharging
        BikeBackgroundService svc = startLinked(bike).get();
        // Waiting for a current below -2 makes sure the -3 A sample is stored before the logging
        // checks.
        TestSupport.waitFor("battery samples", () -> BikeBackgroundService.bikeData.current < -2);
        BikeDatabase db = BikeDatabase.getInstance(TestSupport.app());
        // Off: the interval is logOff (1 h), the first row is due 10 min after the first sample
        assertEquals(0, db.bikeLogDao().getAllLogsSync().size());
        bike.pcbState = 2;      // parked: logPark (5 min) has already passed since that point
        bike.pushTelemetry();
        // Switching to parked shortens the interval to 5 min, already passed, so the next
        // telemetry push writes one row.
        TestSupport.waitFor("row on interval", () -> db.bikeLogDao().getAllLogsSync().size() == 1);
        bike.pushTelemetry();
        TestSupport.idle();
        // A second push in the same interval writes nothing: one row per interval.
        assertEquals(1, db.bikeLogDao().getAllLogsSync().size());

        bike.current = 6.5;     // charger plugged in: discharge -> charge
        bike.pushTelemetry();
        TestSupport.idle();
        // The sign change of the current from -3 to 6.5 writes a row at once, outside the interval
        // timing.
        TestSupport.waitFor("row on flip", () -> db.bikeLogDao().getAllLogsSync().size() == 2);
        BikeLogEntity row = db.bikeLogDao().getAllLogsSync().get(0);
        assertEquals(1234.5, row.odo, 0.01);
        // The row keeps the strongest discharge seen, -3 A, from the period before the flip.
        assertEquals(-3.0, row.maxDischarge, 0.01);
        assertEquals(71.8, row.voltage, 0.01); // no zeros from before the first battery reading
    }

    @Test
    public void stopServiceDisconnectsAndLaterStartsAreRefused() {
        StandInBike bike = TestSupport.bikeInRange();
        ServiceController<BikeBackgroundService> c = startLinked(bike);
        BikeBackgroundService svc = c.get();
        c.withIntent(new Intent("com.du.dtc.bike.STOP_SERVICE")).startCommand(0, 2);
        // The manual-disconnect flag is written to the prefs file, so it survives into the next
        // service start.
        assertTrue(TestSupport.app().getSharedPreferences("BikeAppPrefs", 0).getBoolean("is_manual_disconnected", false));
        assertTrue(shadowOf(svc).isStoppedBySelf());
        // The link is closed as well, not only the service stopped.
        TestSupport.waitFor("link closed", () -> svc.bike.stateLive.getValue() != ConnectionState.READY);

        BikeBackgroundService again = Robolectric.buildService(BikeBackgroundService.class).create().get();
        // The later start is refused with START_NOT_STICKY, so the system would not restart it
        // either.
        assertEquals(Service.START_NOT_STICKY, again.onStartCommand(new Intent(TestSupport.app(), BikeBackgroundService.class), 0, 3));
        // stopSelf is checked only after a second of idling, since the refusal may be posted
        // rather than done inside onStartCommand.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(again).isStoppedBySelf());
    }

    @Test
    public void bluetoothOffStopsService() {
        StandInBike bike = TestSupport.bikeInRange();
        BikeBackgroundService svc = startLinked(bike).get();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // The adapter shadow is disabled first so a state query during the broadcast reads off,
        // matching the STATE_OFF extra.
        TestSupport.app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        TestSupport.idle();
        assertTrue(shadowOf(svc).isStoppedBySelf());
        // The bike state is set to BLUETOOTH_OFF before the stop, so observers see why the link
        // ended.
        assertEquals(ConnectionState.BLUETOOTH_OFF, svc.bike.stateLive.getValue());
    }

    @Test
    public void pauseForAuthHoldsPollingUntilResume() {
        StandInBike bike = TestSupport.bikeInRange();
        ServiceController<BikeBackgroundService> c = startLinked(bike);
        BikeBackgroundService svc = c.get();
        c.withIntent(new Intent("PAUSE_FOR_AUTH")).startCommand(0, 2);
        // authRequired is set within the start command itself, before any looper idling.
        assertTrue(svc.bike.authRequired);
        TestSupport.idle();
        long tick = svc.lastTickTime;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // lastTickTime unchanged after 5 s shows no polling tick ran while paused.
        assertEquals(tick, svc.lastTickTime);
        c.withIntent(new Intent("RESUME_POLLING")).startCommand(0, 3);
        TestSupport.idle();
        assertFalse(svc.bike.authRequired);
        // A tick runs soon after RESUME_POLLING, moving lastTickTime forward.
        assertTrue(svc.lastTickTime > tick);
    }

    @Test
    public void notificationCommandsAreIgnoredInLimitedMode() {
        StandInBike bike = TestSupport.bikeInRange();
        bike.limited = true;
        ServiceController<BikeBackgroundService> c = startLinked(bike);
        BikeBackgroundService svc = c.get();
        TestSupport.waitFor("lock status", () -> svc.isInLimitedMode());
        String before = svc.notificationTitle;
        // The find command is sent straight as an intent, checking the service's own limited-mode
        // guard.
        c.withIntent(new Intent("com.du.dtc.bike.NOTIF_FIND")).startCommand(0, 2);
        TestSupport.idle();
        assertEquals(before, svc.notificationTitle);
        // The notification title is unchanged and the bike never beeped: the command is dropped.
        assertEquals(0, bike.findCount);
    }

    @Test
    public void bondChangesReconnectOrAskForPairing() {
        StandInBike bike = TestSupport.bikeInRange();
        // CONTROL_V2 mode is saved without starting the service; the bond broadcasts reach
        // BleManager directly.
        TestSupport.saveBike(bike, "CONTROL_V2");
        BleManager ble = BleManager.getInstance();
        // BONDING to NONE is a failed or removed bond, which must end in PAIRING_REQUIRED.
        Intent lost = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, bike.device())
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING);
        TestSupport.app().sendBroadcast(lost);
        TestSupport.idle();
        assertEquals(ConnectionState.PAIRING_REQUIRED, ble.stateLive.getValue());

        // BONDING to BONDED completes pairing, and BleManager links up to READY without another
        // start.
        TestSupport.app().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, bike.device())
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING));
        TestSupport.waitFor("bonded bike linked", () -> ble.stateLive.getValue() == ConnectionState.READY);
    }

    @Test
    public void startPairingAuthPairsNewBike() {
        StandInBike bike = TestSupport.bikeInRange();
        // The MAC and mode are written straight to the prefs with no auth token, so the link asks
        // for pairing.
        TestSupport.app().getSharedPreferences("MyBikeSmartkey", 0).edit()
                .putString("saved_mac_address", bike.mac).putString("mode_" + bike.mac, "CONTROL_V2").commit();
        ServiceController<BikeBackgroundService> c = startService(new Intent(TestSupport.app(), BikeBackgroundService.class));
        TestSupport.waitFor("bike asks for pairing", () -> c.get().bike.stateLive.getValue() == ConnectionState.PAIRING_REQUIRED);
        c.withIntent(new Intent("START_PAIRING_AUTH")).startCommand(0, 2);
        TestSupport.waitFor("paired", () -> ready(c.get()));
        // The token the bike issued is stored under authToken_ plus the MAC.
        assertEquals(bike.token, TestSupport.app().getSharedPreferences("MyBikeSmartkey", 0).getString("authToken_" + bike.mac, ""));
        // authPending clears once pairing ends, which lets polling resume.
        TestSupport.waitFor("polling again", () -> !c.get().authPending);
    }

    @Test
    public void notificationOffersUnlockOrLockByArmedState() {
        StandInBike bike = TestSupport.bikeInRange();
        // An armed bike shows unlock as the second button; after unlocking, the same slot offers
        // lock.
        bike.armed = true;
        ServiceController<BikeBackgroundService> c = startLinked(bike);
        String unlock = TestSupport.app().getString(R.string.notif_action_unlock);
        String lock = TestSupport.app().getString(R.string.notif_action_lock);
        TestSupport.waitFor("unlock button", () -> status().actions != null && unlock.contentEquals(status().actions[1].title));
        press(c, unlock);
        // Each press changes the bike's armed flag, and the next notification update swaps the
        // button.
        TestSupport.waitFor("bike disarmed", () -> !bike.armed);
        TestSupport.waitFor("lock button", () -> lock.contentEquals(status().actions[1].title));
        press(c, lock);
        TestSupport.waitFor("bike armed", () -> bike.armed);
    }

    @Test
    public void taskRemovalStopsServiceOnlyWithoutBackgroundRunning() {
        TestSupport.bikeInRange();
        // No bike is saved here; only the task-removal rule is checked.
        BikeBackgroundService svc = startService(new Intent(TestSupport.app(), BikeBackgroundService.class)).get();
        // With sessionActive as the test starts, removing the task keeps the service running.
        svc.onTaskRemoved(new Intent());
        assertFalse(shadowOf(svc).isStoppedBySelf());
        BikeHelper.sessionActive = false;   // as the background-running switch sets it
        svc.onTaskRemoved(new Intent());
        assertTrue(shadowOf(svc).isStoppedBySelf());
    }

    @Test
    public void historyLogOffWritesNoIntervalRows() throws Exception {
        BikeHelper.smartUnlockEnabled = false;  // as the history-log switch sets it
        StandInBike bike = TestSupport.bikeInRange();
        bike.current = -3.0;
        BikeBackgroundService svc = startLinked(bike).get();
        TestSupport.waitFor("battery samples", () -> BikeBackgroundService.bikeData.current < -2);
        bike.pcbState = 2;
        // The service must see the parked state before the push, so the push would fall on the 5
        // min interval.
        TestSupport.waitFor("parked", () -> BikeBackgroundService.bikeData.pcbState == 2);
        bike.pushTelemetry();
        TestSupport.idle();
        // get() blocks until the empty task has run on logExecutor, after the rows queued before
        // it.
        svc.logExecutor.submit(() -> { }).get();   // rows queued so far are written
        assertEquals(0, BikeDatabase.getInstance(TestSupport.app()).bikeLogDao().getAllLogsSync().size());
    }
}
