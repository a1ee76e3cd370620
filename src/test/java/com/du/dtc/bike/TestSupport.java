package com.du.dtc.bike;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import app.core.AlarmSpeaker;
import app.core.BleManager;
import app.core.CollectionUtil;
import app.core.ConnectionDialog;
import app.core.FirmwareType;
import app.core.LockAlertMonitor;
import app.core.Settings;
import app.core.WorkManager;

import com.du.dtc.bike.activity.AdvancedActivity;
import com.du.dtc.bike.ble.BikeData;
import com.du.dtc.bike.db.BikeDatabase;
import com.du.dtc.bike.standin.StandInBike;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Helpers shared by the tests: the app, the stand-in bike, waiting, and a clean start for each test. */
public final class TestSupport {

    private TestSupport() {
    }

    public static MyBikeApp app() {
        return (MyBikeApp) RuntimeEnvironment.getApplication();
    }

    /** A stand-in bike in range, and the permissions the app asks for granted. */
    public static StandInBike bikeInRange() {
        return new StandInBike().install(app());
    }

    /** Saves the bike as the app's paired bike, as a finished pairing does. */
    public static void saveBike(StandInBike bike, String mode) {
        app().getSharedPreferences("MyBikeSmartkey", Context.MODE_PRIVATE).edit()
                .putString("saved_mac_address", bike.mac)
                .putString("authPIN_" + bike.mac, bike.pin)
                .putString("authToken_" + bike.mac, bike.token)
                .putString("mode_" + bike.mac, mode)
                .commit();
    }

    /** The saved bike, linked and logged in. */
    public static StandInBike linkedBike() {
        StandInBike bike = bikeInRange();
        saveBike(bike, "CONTROL_V2");
        BleManager.getInstance().connect(bike.mac, true);
        waitFor("bike ready", () -> BleManager.getInstance().stateLive.getValue() == com.du.dtc.bike.model.ConnectionState.READY);
        return bike;
    }

    /** Runs the service intents the app started, as the system would: the first one creates the service when none runs. */
    public static ServiceController<BikeBackgroundService> runStartedServices(ServiceController<BikeBackgroundService> service) {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (service == null) service = Robolectric.buildService(BikeBackgroundService.class, intent).create();
            service.withIntent(intent).startCommand(0, 1);
        }
        return service;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background threads of the app get time too). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The app keeps singletons in statics, which outlive one Robolectric test: drop them after each test (@After). */
    public static void reset() {
        BleManager old = BleManager.instance;
        if (old != null) {
            old.executor.shutdownNow();
            old.scheduler.shutdownNow();
        }
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("ble-auth".equals(thread.getName())) {
                thread.interrupt();
                try {
                    thread.join(2000);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        BleManager.instance = null;
        BikeBackgroundService.instance = null;
        BikeBackgroundService.bikeData = new BikeData();
        BikeDatabase.INSTANCE = null;
        AlarmSpeaker.instance = null;
        AlarmSpeaker.spokenAt.clear();
        LockAlertMonitor.instance = null;
        Settings.instance = null;
        WorkManager.instance = null;
        CollectionUtil.authenticator = null;
        CollectionUtil.firmwareType = FirmwareType.UNKNOWN;
        CollectionUtil.sessionInfo = null;
        CollectionUtil.sessionData = null;
        try {
            // FileProvider caches its roots in a static map, which outlives the per-test data dir of Robolectric.
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Lets the app's BLE reads in flight finish and their values arrive, so no older sample follows
     * the next one (the clock of the main looper stands still meanwhile: no new poll starts).
     */
    public static void settleBle() {
        BleManager ble = BleManager.getInstance();
        long end = System.currentTimeMillis() + 10_000;
        while (!ble.commandQueue.isEmpty() || ble.queueRunning.get()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("BLE reads still running");
            }
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    /** The text view under v that shows exactly this text, or null. */
    public static android.view.View findText(android.view.View v, String text) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View found = findText(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The safety alerts that the app has posted (channels BikeAlert*). */
    public static List<Notification> bikeAlerts() {
        List<Notification> out = new ArrayList<>();
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (n.getChannelId().startsWith("BikeAlert")) {
                out.add(n);
            }
        }
        return out;
    }

    /** The clickable cell or row of the tools hub's item with that title. */
    public static View advancedItem(AdvancedActivity activity, int titleRes) {
        View v = findText(activity.groupContainer, activity.getString(titleRes));
        assertNotNull(activity.getString(titleRes) + " shown", v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        return v;
    }

    /** Taps that item and returns the dialog it opened, if any. */
    public static ConnectionDialog tapAdvancedItem(AdvancedActivity activity, int titleRes) {
        advancedItem(activity, titleRes).performClick();
        idle();
        return ShadowDialog.getLatestDialog() instanceof ConnectionDialog ? (ConnectionDialog) ShadowDialog.getLatestDialog() : null;
    }
}
