/*
 * Exercises the main dashboard against a test bike: live values, the main action button across
 * bike states and access rights, the configurable quick buttons, the what's-new dialog, the first
 * smart-key tutorial step and the navigation buttons. Most tests save a bike through TestSupport
 * and open MainActivity with the what's-new dialog pre-dismissed. Some then click connect, which
 * only asks the system to start BikeBackgroundService. The helper starts that service by hand and
 * waits until the shared BLE state reads READY. State changes arrive asynchronously, so checks
 * poll with TestSupport.waitFor rather than asserting at once.
 */
package com.du.dtc.bike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.du.dtc.bike.BikeBackgroundService;
import com.du.dtc.bike.R;
import com.du.dtc.bike.TestSupport;
import com.du.dtc.bike.model.ConnectionState;
import com.du.dtc.bike.standin.StandInBike;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** M1 dashboard, M2 main action button, M4 configurable buttons, M5 what's new, tutorial step 1, navigation. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @After
    public void tearDown() {
        // Runs after every test so saved bikes, preferences and static flags set here do not carry
        // into the next test.
        TestSupport.reset();
    }

    private static SharedPreferences appPrefs() {
        return TestSupport.app().getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE);
    }

    /** The main screen of a saved bike, the what's-new list already dismissed. */
    private static MainActivity openMain(Intent intent) {
        // Integer.MAX_VALUE is at least any app version code, so the what's-new dialog counts as
        // already dismissed and stays out of the way of the checks.
        appPrefs().edit().putInt("whats_new_dismissed_version", Integer.MAX_VALUE).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Lets work the activity posted during setup run before the test reads its views.
        TestSupport.idle();
        return main;
    }

    /** Clicks the main button ("connect") and runs the service the app asked the system for, until the bike is ready. */
    private static void connect(MainActivity main) {
        // The button's tag names its current action. It must read "connect" here, otherwise the
        // click below would do something else.
        assertEquals("connect", main.mainActionButton.getTag());
        main.mainActionButton.performClick();
        // Robolectric records startService calls without running them, so the intent is taken from
        // the queue and the service is created and started here by hand.
        Intent service = shadowOf(TestSupport.app()).getNextStartedService();
        assertEquals(BikeBackgroundService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(BikeBackgroundService.class, service).create().startCommand(0, 1);
        // Polls until the shared state LiveData reaches READY, which is after the link and login
        // to the test bike succeed.
        TestSupport.waitFor("bike ready", () -> main.ble.stateLive.getValue() == ConnectionState.READY);
    }

    private static void waitForAction(MainActivity main, String action) {
        TestSupport.waitFor("main button " + action, () -> action.equals(main.mainActionButton.getTag()));
    }

    @Test
    public void dashboardShowsTheBikeLive() {
        StandInBike bike = TestSupport.bikeInRange();
        TestSupport.saveBike(bike, "PARALLEL_V2");
        MainActivity main = openMain(null);
        // Before connecting, only the saved MAC is known, so it stands in for the name and the
        // battery shows as unknown.
        assertEquals(bike.mac, main.tvBikeName.getText().toString());
        assertEquals(main.getString(R.string.main_label_battery_unknown), main.tvBattery.getText().toString());

        connect(main);
        // 1234.5 and 76.0 are the odometer and battery values the test bike reports. They are
        // formatted through the same resources so number formatting matches.
        TestSupport.waitFor("odometer and battery", () -> main.tvOdo.getText().toString().equals(main.getString(R.string.main_label_odo, 1234.5))
                && main.tvBattery.getText().toString().equals(main.getString(R.string.main_label_battery, 76.0)));
        assertEquals(bike.name, main.tvBikeName.getText().toString());
        assertTrue(main.tvState.getText().toString().contains(main.getString(R.string.state_authenticated)));
        assertEquals(main.getString(R.string.main_label_power, main.getString(R.string.main_power_off)), main.tvPower.getText().toString());

        // Any pcbState other than 0 is read as powered on, as the power label checked below shows.
        // The telemetry push makes the bike send these values without being asked.
        bike.pcbState = 3;
        bike.speedKmh = 31;
        bike.pushTelemetry();
        TestSupport.waitFor("speed", () -> main.tvSpeed.getText().toString().equals(main.getString(R.string.main_label_speed, 31.0)));
        assertEquals(main.getString(R.string.main_label_power, main.getString(R.string.main_power_on)), main.tvPower.getText().toString());
        assertFalse(main.tvTrip.getText().toString().equals(main.getString(R.string.main_trip_none)));
    }

    @Test
    public void mainButtonFollowsTheBikeState() {
        StandInBike bike = TestSupport.bikeInRange();
        TestSupport.saveBike(bike, "PARALLEL_V2");
        MainActivity main = openMain(null);
        connect(main);

        // Once ready with power off, the button offers lock. Each click then moves one step
        // through the cycle lock, armed/unlock, on/power_off and back to off/lock.
        waitForAction(main, "lock");
        main.mainActionButton.performClick();
        TestSupport.waitFor("bike armed", () -> bike.armed);
        waitForAction(main, "unlock");

        main.mainActionButton.performClick();
        TestSupport.waitFor("bike on", () -> bike.pcbState != 0 && !bike.armed);
        waitForAction(main, "power_off");

        main.mainActionButton.performClick();
        TestSupport.waitFor("bike off", () -> bike.pcbState == 0);
        waitForAction(main, "lock");
    }

    @Test
    public void mainButtonWithoutLinkOrRights() {
        MainActivity main = openMain(null);
        // Without a saved bike the button offers a scan and opens StartActivity.
        assertEquals("scan", main.mainActionButton.getTag());
        main.mainActionButton.performClick();
        assertEquals(StartActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        StandInBike bike = TestSupport.bikeInRange();
        TestSupport.saveBike(bike, "PARALLEL_V2");
        // view_only shows information but refuses commands: turning on only shows a toast, and no
        // service start is requested.
        MainActivity viewOnly = openMain(new Intent().putExtra("view_only", true));
        assertEquals("view_info", viewOnly.mainActionButton.getTag());
        viewOnly.findViewById(R.id.main_btn_turn_on).performClick();
        assertEquals(viewOnly.getString(R.string.msg_view_only_mode), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(TestSupport.app()).getNextStartedService());

        // a saved bike without its credentials: the bike asks for pairing, the button opens the pairing screen
        TestSupport.app().getSharedPreferences("MyBikeSmartkey", Context.MODE_PRIVATE).edit()
                .remove("authPIN_" + bike.mac).remove("authToken_" + bike.mac).commit();
        MainActivity unpaired = openMain(null);
        unpaired.mainActionButton.performClick();
        // The first click connects, and the bike's request for pairing turns the button to "auth".
        // The second click opens AuthActivity.
        waitForAction(unpaired, "auth");
        unpaired.mainActionButton.performClick();
        assertEquals(AuthActivity.class.getName(), shadowOf(unpaired).getNextStartedActivity().getComponent().getClassName());

        // a key that the bike refuses: Pair tries it and hands the bike back to pairing
        TestSupport.app().getSharedPreferences("MyBikeSmartkey", Context.MODE_PRIVATE).edit()
                .putString("authPIN_" + bike.mac, bike.pin).putString("authToken_" + bike.mac, "0000").commit();
        unpaired.mainActionButton.performClick();
        String failed = unpaired.getString(R.string.msg_error_auth_failed);
        TestSupport.waitFor("login refused", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(failed));
        waitForAction(unpaired, "auth");
        assertEquals(ConnectionState.PAIRING_REQUIRED, unpaired.ble.stateLive.getValue());
    }

    @Test
    public void configuredButtonsToggleTheirSetting() {
        // Builds the customize screen first and saves from it, so MainActivity reads the chosen
        // actions from storage when it opens.
        WidgetButtonCustomizeActivity custom = Robolectric.buildActivity(WidgetButtonCustomizeActivity.class).setup().get();
        checkOption(custom.rgMainButtonActions, WidgetButtonCustomizeActivity.ACTION_KEEP_SCREEN_ON);
        custom.swShowSecondRow.setChecked(true);
        checkOption(custom.rgMainButtonActions3, WidgetButtonCustomizeActivity.ACTION_HISTORY_LOG);
        custom.findViewById(R.id.btn_save_widget_action).performClick();

        MainActivity main = openMain(null);
        String keepScreenOn = main.getString(R.string.widget_opt_keep_screen_on);
        assertEquals(main.getString(R.string.main_quick_off, keepScreenOn), main.btnQuick1.getText().toString());
        // Quick button 2 is not set in this test, yet it is expected to show shipper mode in its
        // off label.
        assertEquals(main.getString(R.string.main_quick_off, main.getString(R.string.widget_opt_shipper_mode)), main.btnQuick2.getText().toString());
        assertEquals(android.view.View.VISIBLE, main.quickExtraRow.getVisibility());

        main.btnQuick1.performClick();
        TestSupport.idle();
        // The click must store the setting, set the window's keep-screen-on flag and switch the
        // label to its on form.
        assertTrue(appPrefs().getBoolean("keep_screen_on", false));
        assertTrue((main.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(main.getString(R.string.main_quick_on, keepScreenOn), main.btnQuick1.getText().toString());

        main.btnQuick3.performClick();
        // Quick button 3 turns history logging off and is expected to clear
        // BikeHelper.smartUnlockEnabled as well.
        assertFalse(TestSupport.app().getSharedPreferences("BikeFreqPrefs", Context.MODE_PRIVATE).getBoolean("isAllowHistoryLog", true));
        assertFalse(app.core.BikeHelper.smartUnlockEnabled);

        main.btnQuick2.performClick();
        assertTrue(appPrefs().getBoolean("isShipperMode", false));
        assertTrue(app.core.BikeHelper.guestSessionActive);
    }

    /**
     * Ticks the radio button whose tag equals the action constant. It fails the test when no
     * option carries that tag, so a renamed action shows up as an error instead of a silent no-op.
     */
    private static void checkOption(android.widget.RadioGroup group, int action) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (Integer.valueOf(action).equals(group.getChildAt(i).getTag())) {
                ((android.widget.RadioButton) group.getChildAt(i)).setChecked(true);
                return;
            }
        }
        throw new AssertionError("no option " + action);
    }

    @Test
    public void whatsNewStaysAwayOnlyWhenTicked() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The activity is built without the pre-dismissed preference, so a launch shows the
        // what's-new dialog.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertFalse(main.whatsNewShowing);
        // Closing the dialog with the box unticked stores nothing, so the next launch shows it
        // again.
        assertFalse(appPrefs().contains("whats_new_dismissed_version"));

        Robolectric.buildActivity(MainActivity.class).setup();
        dialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        findCheckBox(dialog.getWindow().getDecorView()).setChecked(true);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // Ticking the box stores the installed versionCode. The dialog stays hidden only while the
        // stored value matches the app version.
        int version = TestSupport.app().getPackageManager().getPackageInfo(TestSupport.app().getPackageName(), 0).versionCode;
        assertEquals(version, appPrefs().getInt("whats_new_dismissed_version", 0));

        // Resetting ShadowDialog clears the remembered latest dialog, so a null result proves the
        // third launch showed none.
        org.robolectric.shadows.ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }

    /**
     * Depth-first search of the view tree that returns the first CheckBox found, or null when the
     * tree has none.
     */
    private static android.widget.CheckBox findCheckBox(android.view.View view) {
        if (view instanceof android.widget.CheckBox) return (android.widget.CheckBox) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.widget.CheckBox found = findCheckBox(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void smartKeyTutorialStepOneLeadsToSettings() throws Exception {
        MainActivity unpaid = openMain(null);
        // Without the premium flag the tutorial is not created.
        assertNull(unpaid.tutorial);

        // premiumGranted is a private static field, so it is set through reflection and reset in
        // finally, so that a failed assertion does not leave it on for later tests.
        java.lang.reflect.Field gate = app.core.BytesParser.class.getDeclaredField("premiumGranted");
        gate.setAccessible(true);
        gate.setBoolean(null, true);
        try {
            MainActivity main = openMain(null);
            assertNotNull(main.tutorial);
            assertEquals(1, appPrefs().getInt("smartkey_tutorial_current_step", 0));
            main.tutorial.nextButton.performClick();
            assertNull(main.tutorial);
            // Step 1's next button closes the overlay, stores step 3 and hands that step to
            // AdvancedActivity in the "tutorial_step" extra.
            assertEquals(3, appPrefs().getInt("smartkey_tutorial_current_step", 0));
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(AdvancedActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(3, next.getIntExtra("tutorial_step", 0));
            // With step 5 stored, the main screen shows no tutorial.
            appPrefs().edit().putInt("smartkey_tutorial_current_step", 5).commit();
            assertNull(openMain(null).tutorial);
        } finally {
            gate.setBoolean(null, false);
        }
    }

    @Test
    public void navigationToTheOtherScreens() {
        MainActivity main = openMain(null);
        // buttons and screens are parallel arrays: the button at index i must open the screen at
        // index i.
        int[] buttons = {R.id.main_btn_trips, R.id.main_btn_health, R.id.main_btn_tech, R.id.main_btn_advanced, R.id.main_btn_devices};
        Class<?>[] screens = {TripListActivity.class, HealthActivity.class, TechInfoActivity.class, AdvancedActivity.class, StartActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each loop pass sees only
            // the activity its own click started.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
    }
}
