/*
 * Checks three ways the background service is started or revived: the boot broadcast, the periodic
 * unique work "BikeWatchdogWork", and the freeze watchdog inside the running service, which opens
 * a warning screen after a long clock gap. Tests start services and activities, then read them off
 * Robolectric's ShadowApplication queues, advancing the main looper or the system clock as needed.
 * Flags in "BikeAppPrefs", "BikeFreqPrefs" and "freeze_watchdog" decide whether each path acts.
 * nextStartedService pops one intent per call, so each assertion consumes the start it checks.
 */
package com.du.dtc.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import app.core.WorkManager;

import com.du.dtc.bike.activity.AppFreezeWarningActivity;
import com.du.dtc.bike.model.ConnectionState;
import com.du.dtc.bike.standin.StandInBike;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** P3 P4 S8: start at boot, the 15-minute watchdog worker, the service's freeze watchdog. */
@RunWith(RobolectricTestRunner.class)
public class WatchdogTest {

    @After
    public void tearDown() {
        TestSupport.reset();
    }

    private static ShadowApplication app() {
        // The application shadow holds the queues of services and activities the app asked to
        // start.
        return shadowOf(TestSupport.app());
    }

    private static Intent nextStartedService() {
        // getNextStartedService removes the intent it returns, so a later call sees only starts
        // made after this one.
        Intent started = app().getNextStartedService();
        if (started != null) {
            // Any start found must target BikeBackgroundService; null is returned as is so callers
            // can assert that nothing started.
            assertEquals(BikeBackgroundService.class.getName(), started.getComponent().getClassName());
        }
        return started;
    }

    private static void boot() {
        // Goes to every receiver registered for BOOT_COMPLETED; TestSupport.idle follows before
        // any caller checks the start queue.
        TestSupport.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestSupport.idle();
    }

    @Test
    public void bootStartsService() {
        // A saved bike in "PARALLEL_V2" mode is set up before boot, and the boot must then start
        // the service.
        TestSupport.saveBike(TestSupport.bikeInRange(), "PARALLEL_V2");
        boot();
        assertNotNull(nextStartedService());
    }

    @Test
    public void bootSkipsAfterManualDisconnectOrWithoutBluetoothPermissions() {
        TestSupport.bikeInRange();
        // With is_manual_disconnected set, boot must start nothing.
        TestSupport.app().getSharedPreferences("BikeAppPrefs", 0).edit().putBoolean("is_manual_disconnected", true).commit();
        boot();
        assertNull(nextStartedService());

        TestSupport.app().getSharedPreferences("BikeAppPrefs", 0).edit().putBoolean("is_manual_disconnected", false).commit();
        // The flag is cleared but BLUETOOTH_CONNECT is denied, and boot must still start nothing.
        app().denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        boot();
        assertNull(nextStartedService());
    }

    @Test
    public void watchdogWorkStartsServiceEvery15Minutes() {
        TestSupport.saveBike(TestSupport.bikeInRange(), "PARALLEL_V2");
        // Idling the main looper for 15 minutes runs the periodic work once. A second 15-minute
        // idle must give another start, showing the work repeats.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        assertNotNull(nextStartedService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        assertNotNull(nextStartedService());
    }

    @Test
    public void watchdogReconnectsRunningServiceAndSkipsWhenNotAllowed() {
        StandInBike bike = TestSupport.bikeInRange();
        BikeBackgroundService svc = ServiceTest.startLinked(bike).get();
        // Drops the link inside an already running service, so the worker has a session to restore
        // instead of a service to start.
        svc.bike.disconnect();
        TestSupport.idle();
        assertEquals(ConnectionState.DISCONNECTED, svc.bike.stateLive.getValue());
        // Fetches the scheduled job by its unique name from app.core.WorkManager's uniqueWork map,
        // so it can be run directly instead of waiting a full period.
        WorkManager.ScheduledWork work = WorkManager.getInstance(TestSupport.app()).uniqueWork.get("BikeWatchdogWork");
        work.run();
        TestSupport.idle();
        // The worker restores the session in the running service; no service start is queued,
        // which the null check below confirms.
        assertTrue(svc.bike.isSessionActive());
        TestSupport.waitFor("link back", () -> ServiceTest.ready(svc));
        assertNull(nextStartedService());

        // Without background running, with Bluetooth off: the worker does nothing
        svc.onDestroy();
        // With background running disallowed, a worker run must start nothing.
        TestSupport.app().getSharedPreferences("BikeFreqPrefs", 0).edit().putBoolean("isAllowRunningInBackground", false).commit();
        work.run();
        assertNull(nextStartedService());
        TestSupport.app().getSharedPreferences("BikeFreqPrefs", 0).edit().putBoolean("isAllowRunningInBackground", true).commit();
        // Background running is allowed again but the Bluetooth adapter is off, and the worker
        // still starts nothing.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        work.run();
        assertNull(nextStartedService());
    }

    @Test
    public void longGapShowsFreezeWarningOncePerSixHours() {
        TestSupport.bikeInRange();
        // Started plainly, without the linked bike; the freeze watchdog runs anyway.
        BikeBackgroundService svc = ServiceTest.startService(new Intent(TestSupport.app(), BikeBackgroundService.class)).get();
        TestSupport.idle();
        // A 3-minute jump is above the 2-minute threshold probed in the next test. The warning
        // carries the measured gap (at least 180000 ms) and the source "watchdog_timer".
        ShadowSystemClock.advanceBy(Duration.ofMinutes(3));    // the app was frozen
        TestSupport.idle();
        Intent warning = app().getNextStartedActivity();
        assertNotNull(warning);
        assertEquals(AppFreezeWarningActivity.class.getName(), warning.getComponent().getClassName());
        assertTrue(warning.getLongExtra("extra_gap_ms", 0) >= 180_000);
        assertEquals("watchdog_timer", warning.getStringExtra("extra_source"));

        // A second gap inside six hours opens no second screen. It only sets pending_warning in
        // the freeze_watchdog preferences.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(3));
        TestSupport.idle();
        assertNull(app().getNextStartedActivity());
        assertTrue(svc.getSharedPreferences("freeze_watchdog", 0).getBoolean("pending_warning", false));
    }

    @Test
    public void freezeWarningRespectsDontShowAgainAndShortGaps() {
        TestSupport.bikeInRange();
        // dont_show_again is set before the service starts, so a detected freeze is recorded but
        // never shown.
        TestSupport.app().getSharedPreferences("freeze_watchdog", 0).edit().putBoolean("dont_show_again", true).commit();
        ServiceTest.startService(new Intent(TestSupport.app(), BikeBackgroundService.class));
        TestSupport.idle();
        // 100 s is below two minutes, so no freeze is recorded and last_warning_wall_time keeps
        // its default of 0.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(100));   // below two minutes: no freeze
        TestSupport.idle();
        assertEquals(0, TestSupport.app().getSharedPreferences("freeze_watchdog", 0).getLong("last_warning_wall_time", 0));
        ShadowSystemClock.advanceBy(Duration.ofMinutes(3));
        TestSupport.idle();
        // A 3-minute gap is recorded with a wall time, yet dont_show_again suppresses the
        // activity.
        assertTrue(TestSupport.app().getSharedPreferences("freeze_watchdog", 0).getLong("last_warning_wall_time", 0) > 0);
        assertNull(app().getNextStartedActivity());
    }
}
