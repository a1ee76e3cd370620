/*
 * Robolectric tests of linking a saved bike through BikeBackgroundService and the BleManager
 * singleton: connecting and logging in, how StartActivity hands off to MainActivity, toggling the
 * link by hand, the auth button, switching mode, forgetting the bike and the main screen's quick
 * commands, all against a StandInBike. Most tests reach a linked state through linkedBike, then
 * click real views and poll with TestSupport.waitFor until the bike's fields or BleManager's live
 * values change. Some state is shared between steps: the BleManager singleton, the "BikeAppPrefs"
 * preferences and the static BikeBackgroundService.bikeData.
 */
package com.du.dtc.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import app.core.BleCommandTask;
import app.core.BleManager;
import app.core.ConnectionDialog;

import com.du.dtc.bike.activity.MainActivity;
import com.du.dtc.bike.activity.StartActivity;
import com.du.dtc.bike.model.ConnectionState;
import com.du.dtc.bike.model.LockStatus;
import com.du.dtc.bike.standin.StandInBike;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** C5, C6, M3: connect/disconnect and hand-off, authentication, mode switch, forget, quick commands. */
@RunWith(RobolectricTestRunner.class)
public class LinkTest {
    /**
     * Controller of the service the test started. TestSupport.runStartedServices takes it and
     * hands back a controller, so the field is reassigned after every step that may start the
     * service.
     */
    private ServiceController<BikeBackgroundService> service;

    @After
    public void tearDown() {
        // BleManager's singleton and BikeBackgroundService's static bikeData outlive the test
        // instance, so shared state is reset after each test.
        TestSupport.reset();
    }


    /** The saved bike, linked and logged in by the background service, its lock status read. */
    private BleManager linkedBike(StandInBike bike, String mode) {
        // Saves the bike under the given mode, then starts the service with flags 0 and start id
        // 1. The service connects from that saved entry.
        TestSupport.saveBike(bike, mode);
        service = Robolectric.buildService(BikeBackgroundService.class).create().startCommand(0, 1);
        BleManager ble = BleManager.getInstance();
        // Waits for both conditions, so callers begin with a link whose lock status has been read,
        // not only a connected one.
        TestSupport.waitFor("bike ready", () -> ble.isConnected() && !(ble.lockStatusLive.getValue() instanceof LockStatus.Unknown));
        return ble;
    }

    /**
     * The preferences file that holds the start flags these tests set, such as
     * has_shown_language_dialog and is_manual_disconnected.
     */
    private static SharedPreferences appPrefs() {
        return TestSupport.app().getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE);
    }

    @Test
    public void savedBikeConnectsAtStartAndHandsOffToMain() {
        StandInBike bike = TestSupport.bikeInRange();
        TestSupport.saveBike(bike, "CONTROL_V2");
        // commit() writes synchronously, so the flag is already stored when StartActivity runs
        // setup.
        appPrefs().edit().putBoolean("has_shown_language_dialog", true).commit();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // StartActivity only asks for the service to be started. This call delivers that start and
        // keeps the controller it returns.
        service = TestSupport.runStartedServices(service);

        // peek does not consume the intent, so getNextStartedActivity below still returns it.
        TestSupport.waitFor("hand-off", () -> shadowOf(start).peekNextStartedActivity() != null);
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("view_only", false));
        assertTrue(start.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Builds the lock label as it reads with the "unknown" value, then waits until tvLock
        // shows anything else. That proves a real lock status reached the dashboard.
        String unknown = main.getString(R.string.main_label_lock, main.getString(R.string.main_value_unknown));
        TestSupport.waitFor("lock status on the dashboard", () -> !unknown.contentEquals(main.tvLock.getText()));
    }

    @Test
    public void afterAManualDisconnectTheStartOpensMainViewOnlyWithoutConnecting() {
        StandInBike bike = TestSupport.bikeInRange();
        TestSupport.saveBike(bike, "CONTROL_V2");
        // With is_manual_disconnected set, the start screen must open MainActivity in view-only
        // mode and not connect.
        appPrefs().edit().putBoolean("has_shown_language_dialog", true).putBoolean("is_manual_disconnected", true).commit();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // A plain idle is enough here because nothing is expected to connect.
        TestSupport.idle();

        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("view_only", false));
        // A DISCONNECTED state together with a null gatt shows that no connection was ever
        // attempted.
        assertEquals(ConnectionState.DISCONNECTED, BleManager.getInstance().stateLive.getValue());
        assertNull(BleManager.getInstance().gatt);
    }

    @Test
    public void connectToggleDisconnectsByHandThenReconnects() {
        StandInBike bike = TestSupport.bikeInRange();
        BleManager ble = linkedBike(bike, "CONTROL_V2");
        // The from_main extra opens StartActivity as a screen reached from the main screen. For a
        // linked bike, its connect button then reads Disconnect.
        StartActivity start = Robolectric.buildActivity(StartActivity.class,
                new Intent(TestSupport.app(), StartActivity.class).putExtra("from_main", true)).setup().get();
        TestSupport.idle();
        assertEquals(start.getString(R.string.btn_disconnect), start.tvConnectLabel.getText().toString());

        // The first click disconnects by hand: it stores the manual flag, stops the service and
        // changes the label back to Connect.
        start.btnConnectContainer.performClick();
        TestSupport.idle();
        assertTrue(appPrefs().getBoolean("is_manual_disconnected", false));
        assertEquals(ConnectionState.DISCONNECTED, ble.stateLive.getValue());
        // getNextStoppedService consumes the recorded stop, so this assertion sees the stop caused
        // by the click.
        assertEquals(BikeBackgroundService.class.getName(), shadowOf(TestSupport.app()).getNextStoppedService().getComponent().getClassName());
        assertEquals(start.getString(R.string.btn_connect), start.tvConnectLabel.getText().toString());

        // The second click reconnects and clears the manual flag.
        start.btnConnectContainer.performClick();
        TestSupport.waitFor("reconnected", ble::isConnected);
        // The default here is true, so the assertion passes only if false was actually stored.
        assertFalse(appPrefs().getBoolean("is_manual_disconnected", true));
    }

    @Test
    public void authButtonLogsTheSavedBikeInThroughTheService() {
        StandInBike bike = TestSupport.bikeInRange();
        BleManager ble = linkedBike(bike, "CONTROL_V2");
        StartActivity start = Robolectric.buildActivity(StartActivity.class,
                new Intent(TestSupport.app(), StartActivity.class).putExtra("from_main", true)).setup().get();
        // The login inside linkedBike has already sent one AUTH_SUCCESS broadcast. Counting them
        // now lets the wait require a strictly higher count, which means a second login.
        int logins = authSuccessCount();

        start.btnAuthToggle.performClick();
        // The toast is shown at once on click, before the service handles the request.
        assertEquals(start.getString(R.string.msg_sending_auth_command), ShadowToast.getTextOfLatestToast());
        // The click only requests the service. This call delivers that request to it.
        service = TestSupport.runStartedServices(service);
        TestSupport.waitFor("second login", () -> authSuccessCount() > logins && ble.isConnected());

        bike.token = "0000"; // the bike refuses the saved token: back to pairing, not stuck authenticating
        start.btnAuthToggle.performClick();
        service = TestSupport.runStartedServices(service);
        TestSupport.waitFor("login refused", () -> ble.stateLive.getValue() == ConnectionState.PAIRING_REQUIRED);
    }

    @Test
    public void authButtonWithoutTokenAsksToPairInAuthActivity() {
        StandInBike bike = TestSupport.bikeInRange();
        // Saves the MAC and mode but no token, unlike saveBike. This leaves the auth button with
        // nothing to log in with.
        BleManager.getPrefs().edit().putString("saved_mac_address", bike.mac).putString("mode_" + bike.mac, "CONTROL_V2").commit();
        StartActivity start = Robolectric.buildActivity(StartActivity.class,
                new Intent(TestSupport.app(), StartActivity.class).putExtra("from_main", true)).setup().get();

        start.btnAuthToggle.performClick();
        ConnectionDialog confirm = (ConnectionDialog) ShadowDialog.getLatestDialog();
        // Confirms the dialog's offer to pair.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(com.du.dtc.bike.activity.AuthActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        Intent sent;
        // Drains every service start that was recorded. None of them may carry FORCE_AUTH, because
        // pairing goes through AuthActivity instead.
        while ((sent = shadowOf(TestSupport.app()).getNextStartedService()) != null) {
            assertNotEquals("FORCE_AUTH", sent.getAction());
        }
    }

    /**
     * Counts AUTH_SUCCESS broadcasts among all the broadcasts the shadow application has recorded
     * so far. Callers compare counts taken before and after a step.
     */
    private static int authSuccessCount() {
        int n = 0;
        for (Intent i : shadowOf(TestSupport.app()).getBroadcastIntents()) {
            if ("com.du.dtc.bike.AUTH_SUCCESS".equals(i.getAction())) n++;
        }
        return n;
    }

    @Test
    public void switchToReadOnlyBlocksCommandsAndForgetDropsTheBike() {
        StandInBike bike = TestSupport.bikeInRange();
        // Starts in PARALLEL_V2 mode. One click on the switch button must move the saved mode to
        // READ_ONLY_V2.
        BleManager ble = linkedBike(bike, "PARALLEL_V2");
        StartActivity start = Robolectric.buildActivity(StartActivity.class,
                new Intent(TestSupport.app(), StartActivity.class).putExtra("from_main", true)).setup().get();
        TestSupport.idle();

        start.btnSwitchMode.performClick();
        assertEquals("READ_ONLY_V2", BleManager.getModeFor(bike.mac));
        // After the switch, the link comes back with a lock status that reports limited mode.
        TestSupport.waitFor("read-only link", () -> ble.isConnected() && ((LockStatus) ble.lockStatusLive.getValue()).isLimitedMode());
        // Sends the NOTIF_TURN_ON action to the running service as start id 2. pcbState staying 0
        // shows the command was blocked in read-only mode.
        service.withIntent(new Intent("com.du.dtc.bike.NOTIF_TURN_ON")).startCommand(0, 2);
        TestSupport.idle();
        assertEquals(0, bike.pcbState);

        start.btnForgetBike.performClick();
        ConnectionDialog confirm = (ConnectionDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        SharedPreferences prefs = BleManager.getPrefs();
        assertNull(BleManager.getSavedMac());
        // Forgetting must remove all three per-MAC keys, not only the saved MAC.
        assertFalse(prefs.contains("authToken_" + bike.mac) || prefs.contains("authPIN_" + bike.mac) || prefs.contains("mode_" + bike.mac));
        assertEquals(ConnectionState.DISCONNECTED, ble.stateLive.getValue());
        // back on the main screen: nothing of the forgotten bike is shown
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A fresh MainActivity built without an intent must show the no-bike label and unknown
        // battery and odometer values.
        assertEquals(main.getString(R.string.label_no_saved_bike), main.tvBikeName.getText().toString());
        assertEquals(main.getString(R.string.main_label_battery_unknown), main.tvBattery.getText().toString());
        assertEquals(main.getString(R.string.main_label_odo_unknown), main.tvOdo.getText().toString());
    }

    @Test
    public void quickCommandsOfTheMainScreenReachTheBike() {
        StandInBike bike = TestSupport.bikeInRange();
        linkedBike(bike, "CONTROL_V2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.main_btn_turn_on).performClick();
        // pcbState 2 on the bike and a PCB shown as on in bikeData must both hold. This checks the
        // command and the app's reading of the result.
        TestSupport.waitFor("bike on", () -> bike.pcbState == 2 && !BikeBackgroundService.bikeData.isPCBOff());
        // Locking a bike that is on turns it off first, then arms it
        main.findViewById(R.id.main_btn_lock).performClick();
        TestSupport.waitFor("bike off and armed", () -> bike.pcbState == 0 && bike.armed && BikeBackgroundService.bikeData.isArmed);
        main.findViewById(R.id.main_btn_unlock).performClick();
        // Unlock does more than disarm: the wait also requires pcbState back at 2.
        TestSupport.waitFor("bike disarmed", () -> !bike.armed && bike.pcbState == 2);
        main.findViewById(R.id.main_btn_turn_off).performClick();
        TestSupport.waitFor("bike off", () -> bike.pcbState == 0);
        main.findViewById(R.id.main_btn_find).performClick();
        // Exactly one find signal must arrive. A repeated send would make findCount 2, and the
        // wait would time out.
        TestSupport.waitFor("find signal", () -> bike.findCount == 1);
    }

    @Test
    public void telemetryPushedTogetherReachesBikeData() {
        StandInBike bike = TestSupport.bikeInRange();
        linkedBike(bike, "CONTROL_V2");
        // soc is set as a fraction: 0.42 here must show up as 42.0 in bikeData.soc.
        bike.soc = 0.42;
        bike.kmLeft = 31;
        bike.pushTelemetry();
        TestSupport.idle();
        // battery and bike-config packets arrive back to back: the second must not undo the first
        assertEquals(42.0, BikeBackgroundService.bikeData.soc, 0.01);
        assertEquals(31.0, ((com.du.dtc.bike.model.BatteryTelemetry) BleManager.getInstance().batteryLive.getValue()).kmLeft, 0.01);

        // a BMS health read replaces the cycle count and pin temperatures and keeps the rest
        bike.cycles = 58;
        // Queues a command under the key READ_BMS_HEALTH.
        BleManager.getInstance().enqueueCommand("READ_BMS_HEALTH", new BleCommandTask(BleManager.getInstance(), 16));
        // Double.equals ends the wait only when cycles is exactly 58.0.
        TestSupport.waitFor("health read", () -> Double.valueOf(58).equals(((com.du.dtc.bike.model.BatteryTelemetry) BleManager.getInstance().batteryLive.getValue()).cycles));
        com.du.dtc.bike.model.BatteryTelemetry battery = (com.du.dtc.bike.model.BatteryTelemetry) BleManager.getInstance().batteryLive.getValue();
        // Voltage and kmLeft keep their earlier values after the health read, which proves that
        // read merged into the telemetry.
        assertEquals(71.8, battery.voltage, 0.01);
        assertEquals(31.0, battery.kmLeft, 0.01);
    }

    @Test
    public void legacyLoginWithTheBikeClockUnsetSyncsTheTime() {
        StandInBike bike = TestSupport.bikeInRange();
        bike.fwVersion = "1.0.9"; // legacy firmware: the login answer includes the pin
        bike.clockSet = false;
        // Builds today's date in that time zone as yyyyMMdd. One is added to the month because
        // Calendar.MONTH counts from zero.
        java.util.Calendar now = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("Asia/Ho_Chi_Minh"));
        String today = String.format(java.util.Locale.ROOT, "%04d%02d%02d", now.get(java.util.Calendar.YEAR),
                now.get(java.util.Calendar.MONTH) + 1, now.get(java.util.Calendar.DATE));
        BleManager.getPrefs().edit().putString("lastTimeSyncDate", today).commit(); // the daily sync was done
        // Today's sync is already recorded, so any time write after this login must come from the
        // bike's unset clock.
        BleManager ble = linkedBike(bike, "CONTROL_V2");
        assertEquals(app.core.FirmwareType.FW_LEGACY, ble.authSession.getFirmwareType());
        // Polls the bike until its clock is set and secondsOfDay is non-negative.
        TestSupport.waitFor("time written after the 0x02 verdict", () -> bike.clockSet && bike.secondsOfDay >= 0);
        assertEquals(TestSupport.app().getString(R.string.msg_time_sync_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongTokenIsRefusedAndALostLinkComesBack() {
        StandInBike bike = TestSupport.bikeInRange();
        String realToken = bike.token;
        // The bike is saved holding a token that differs from its own, then the bike's real token
        // is restored. The app therefore logs in with the wrong token.
        bike.token = "0000";
        TestSupport.saveBike(bike, "CONTROL_V2");
        bike.token = realToken;
        Robolectric.buildService(BikeBackgroundService.class).create().startCommand(0, 1);
        BleManager ble = BleManager.getInstance();
        TestSupport.waitFor("login refused", () -> ble.stateLive.getValue() == ConnectionState.PAIRING_REQUIRED);
        // assertNotEquals accepts both null and false, so no authorization of any kind may be
        // reported.
        assertNotEquals(Boolean.TRUE, ble.authorizedLive.getValue());
        // A command sent while refused must not reach the bike; pcbState stays 0.
        ble.turnOnBike();
        TestSupport.idle();
        assertEquals(0, bike.pcbState);

        // Saves the bike again with its real token, so the reconnection after the drop can log in.
        TestSupport.saveBike(bike, "CONTROL_V2");
        bike.dropConnection();
        TestSupport.waitFor("link back after the drop", ble::isConnected);
    }
}
