/*
 * Robolectric checks of StartActivity: the first-run language chooser and intro guide, the runtime
 * permission request and its result, the Bluetooth enable request that resumes a held-back scan,
 * and the start-screen shortcuts and update banner. Each test builds the activity through start(),
 * which drives it to resumed and then lets TestSupport run the posted work, so dialogs, toasts and
 * started intents exist before anything is asserted. The tests share the "BikeAppPrefs" file,
 * where the activity keeps the chosen language, the last store check time and any stored update.
 * tearDown clears the app locale and all TestSupport state so one test's choices never reach the
 * next.
 */
package com.du.dtc.bike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;

import app.core.BikeMessages;
import app.core.ConnectionDialog;
import app.core.UpdateCheckListener;
import app.core.UpdateInfo;

import com.du.dtc.bike.BikeBackgroundService;
import com.du.dtc.bike.R;
import com.du.dtc.bike.TestSupport;
import com.du.dtc.bike.borrow.BorrowImportActivity;
import com.du.dtc.bike.standin.StandInBike;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** C1 first run, C2 permissions and the enable-Bluetooth request, C7 start-screen shortcuts and update banner. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    /**
     * The app locale set through AppCompatDelegate lives for the whole process, so it is cleared
     * here; otherwise a test run after firstRunIntroGuideAndLanguage would start in Vietnamese.
     */
    @After
    public void tearDown() {
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList());
        TestSupport.reset();
    }

    /**
     * Preferences file the start screen reads and writes: "app_language", "last_update_check_time"
     * and "available_version_code" are the keys these tests inspect or seed.
     */
    private static SharedPreferences appPrefs() {
        return TestSupport.app().getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE);
    }

    /**
     * setup() runs create, start and resume, and idle() then drains the queued work. A null intent
     * gives the default launch, while the "from_main" extra marks a return from the main screen.
     */
    private static StartActivity start(Intent intent) {
        StartActivity start = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        TestSupport.idle();
        return start;
    }

    @Test
    public void firstRunIntroGuideAndLanguage() {
        // Read before the language switch so that the assertNotEquals at the end of this block
        // proves BikeMessages texts were reloaded for the new locale.
        String englishText = BikeMessages.bikeReadyText;
        StartActivity start = start(null);
        // On a first run, with no stored language, the language chooser is the newest dialog.
        ConnectionDialog dialog = (ConnectionDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.listView.performItemClick(null, 0, 0);   // "Tiếng Việt"
        TestSupport.idle();
        assertFalse(dialog.isShowing());
        // The chosen item is both saved in prefs and applied as the application locale, so the
        // choice holds at the next launch.
        assertEquals("vi", appPrefs().getString("app_language", null));
        assertEquals("vi", AppCompatDelegate.getApplicationLocales().toLanguageTags());
        assertNotEquals(englishText, BikeMessages.bikeReadyText);

        // The intro guide covers the screen and the main layout stays hidden until the rider taps
        // the understand button.
        assertEquals(View.VISIBLE, start.introGuide.getVisibility());
        assertEquals(View.GONE, start.mainUiLayout.getVisibility());
        start.btnUnderstand.performClick();
        assertEquals(View.GONE, start.introGuide.getVisibility());
        assertEquals(View.VISIBLE, start.appBar.getVisibility());
        assertEquals(View.VISIBLE, start.mainUiLayout.getVisibility());

        // Dialog tracking is cleared so that a null latest dialog on the second launch shows the
        // first run's saved state suppresses the chooser.
        ShadowDialog.reset();
        start(null);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void permissionsRequestedRefusedThenGranted() {
        StartActivity start = start(null);
        // The permission request fires during start-up, without any click, and lists the scan,
        // connect and notification permissions together.
        String[] asked = shadowOf(start).getLastRequestedPermission().requestedPermissions;
        // Drops the started activity that stands for the system permission prompt; otherwise the
        // peek in the later waitFor would see it and not the hand-off to MainActivity.
        shadowOf(start).clearNextStartedActivities();   // the system's permission dialog
        List<String> askedList = Arrays.asList(asked);
        assertTrue(askedList.contains(Manifest.permission.BLUETOOTH_SCAN));
        assertTrue(askedList.contains(Manifest.permission.BLUETOOTH_CONNECT));
        assertTrue(askedList.contains(Manifest.permission.POST_NOTIFICATIONS));

        // A new int array is all zeros, which equals PERMISSION_GRANTED, so only
        // POST_NOTIFICATIONS is set to DENIED (-1). One refusal is enough for the toast and for no
        // service to start.
        int[] refused = new int[asked.length];
        refused[askedList.indexOf(Manifest.permission.POST_NOTIFICATIONS)] = PackageManager.PERMISSION_DENIED;
        start.onRequestPermissionsResult(123, asked, refused);
        assertEquals(start.getString(R.string.toast_permission_required_auto_connect), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(TestSupport.app()).getNextStartedService());

        StandInBike bike = TestSupport.bikeInRange();
        // A saved bike in "PARALLEL_V2" mode is what lets a full grant go on to the service and
        // the main screen.
        TestSupport.saveBike(bike, "PARALLEL_V2");
        start.onRequestPermissionsResult(123, asked, new int[asked.length]);
        // The hand-off is asynchronous, so waitFor polls until an activity has been started rather
        // than asserting at once.
        TestSupport.waitFor("hand-off to the main screen", () -> shadowOf(start).peekNextStartedActivity() != null);
        assertEquals(BikeBackgroundService.class.getName(), shadowOf(TestSupport.app()).getNextStartedService().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void permissionsAreStillAskedAfterAFreezeWarning() {
        // A pending freeze warning is shown at launch and its key removed; the check proves the
        // warning does not take the place of the permission request.
        SharedPreferences watchdog = TestSupport.app().getSharedPreferences("freeze_watchdog", Context.MODE_PRIVATE);
        watchdog.edit().putBoolean("pending_warning", true).commit();
        StartActivity start = start(null);
        assertFalse("the warning was shown", watchdog.contains("pending_warning"));
        assertTrue(Arrays.asList(shadowOf(start).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.BLUETOOTH_SCAN));
    }

    @Test
    public void enableBluetoothRequestRunsThePendingScan() {
        TestSupport.bikeInRange();
        // With the adapter off, the scan toggle has to ask for Bluetooth first and keep the scan
        // as a pending action.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        StartActivity start = start(null);

        start.btnScanToggle.performClick();
        Intent request = shadowOf(start).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        // A cancelled enable request gives the "Bluetooth required" toast and leaves scanning off.
        shadowOf(start).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals(start.getString(R.string.toast_bluetooth_required), ShadowToast.getTextOfLatestToast());
        assertFalse(start.isScanning);

        start.btnScanToggle.performClick();
        request = shadowOf(start).getNextStartedActivityForResult().intent;
        // The adapter is switched on before RESULT_OK is delivered so that the pending scan can
        // really start; pendingAction is then null, so the scan does not run a second time.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(start).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals(start.getString(R.string.toast_bluetooth_enabled), ShadowToast.getTextOfLatestToast());
        assertTrue(start.isScanning);
        assertEquals(start.getString(R.string.state_scanning), start.tvScanLabel.getText().toString());
        assertNull(start.pendingAction);
    }

    @Test
    public void shortcutsAndUpdateBanner() {
        StandInBike bike = TestSupport.bikeInRange();
        TestSupport.saveBike(bike, "PARALLEL_V2");
        // The "from_main" extra makes the back-to-main button visible. With no stored update the
        // banner stays hidden, yet the launch still runs a store check and stamps its time.
        StartActivity start = start(new Intent().putExtra("from_main", true));
        assertEquals(View.GONE, start.startUpdateBanner.getVisibility());
        assertTrue(appPrefs().getLong("last_update_check_time", 0) > 0);

        start.btnSettings.performClick();
        assertEquals(AdvancedActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        // The export-log dialog's neutral button shares the log through a chooser intent.
        start.btnExportLog.performClick();
        android.app.AlertDialog log = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(log.isShowing());
        log.getButton(android.app.AlertDialog.BUTTON_NEUTRAL).performClick();   // share
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(start).getNextStartedActivity().getAction());
        start.btnScanQrBorrow.performClick();
        assertEquals(BorrowImportActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());

        assertEquals(View.VISIBLE, start.btnBackToMain.getVisibility());
        // Going back to main uses FLAG_ACTIVITY_CLEAR_TOP and finishes this activity, so the start
        // screen does not stay under MainActivity.
        start.btnBackToMain.performClick();
        Intent main = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(start.isFinishing());
    }

    @Test
    public void updateBannerShowsAStoredUpdateAndChecksTheStoreAtMostEvery15Minutes() {
        // One minute ago is inside the 15-minute window, so the launch skips the store, keeps the
        // stored version 104 (banner shown) and leaves the check time unchanged.
        long recent = System.currentTimeMillis() - 60_000;
        appPrefs().edit().putBoolean("has_shown_language_dialog", true)
                .putInt("available_version_code", 104).putLong("last_update_check_time", recent).commit();
        StartActivity start = start(new Intent().putExtra("from_main", true));
        assertEquals(View.VISIBLE, start.startUpdateBanner.getVisibility());
        assertEquals(recent, appPrefs().getLong("last_update_check_time", 0));

        // 15 minutes later the store is asked again: it answers "no update", which drops the stored one
        appPrefs().edit().putLong("last_update_check_time", recent - 15 * 60_000).commit();
        // The stamp is now 16 minutes old (now minus 60,000 minus 900,000 ms), past the window, so
        // the store is asked, answers no update, the stored version is removed and the time is
        // renewed.
        StartActivity again = start(new Intent().putExtra("from_main", true));
        assertEquals(View.GONE, again.startUpdateBanner.getVisibility());
        assertTrue(appPrefs().getLong("last_update_check_time", 0) > recent);
        assertFalse(appPrefs().contains("available_version_code"));

        // the store reports an update: a tap on the banner starts it in the store's screen
        UpdateInfo info = new UpdateInfo(again.getPackageName(), 104, 2, 0, false, true);
        // The resolution under key 0 is the PendingIntent the banner fires; onResult is called
        // directly on a listener bound to the banner controller's checker.
        info.resolutions.put(0, PendingIntent.getActivity(again, 0, new Intent("store.update"), PendingIntent.FLAG_IMMUTABLE));
        new UpdateCheckListener(again.bannerController.checker, 0).onResult(info);
        TestSupport.idle();
        assertEquals(View.VISIBLE, again.startUpdateBanner.getVisibility());
        again.startUpdateBanner.performClick();
        // A tap on the banner starts that intent sender for a result with request code 1001.
        assertEquals(1001, shadowOf(again).getLastIntentSenderRequest().requestCode);
    }
}
