/*
 * Covers the tools hub (AdvancedActivity) as a screen. It checks which groups and items are
 * visible with no bike, a connected owner, a read-only mode and a borrowing guest. It also covers
 * the grid/list toggle and its stored preference, search, collapsing groups, long-press tooltips,
 * items that launch other activities, and the connect, disconnect and forget flows. Visibility is
 * judged by shown, which finds the item's text inside groupContainer and walks up its parents, so
 * an item in a hidden or collapsed group counts as hidden. connect saves a bike in a given mode
 * and waits on BleManager's live state, so a test can open the hub before or after the link is
 * ready.
 */
package com.du.dtc.bike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.core.BleManager;
import app.core.ConnectionDialog;

import com.du.dtc.bike.BikeBackgroundService;
import com.du.dtc.bike.R;
import com.du.dtc.bike.TestSupport;
import com.du.dtc.bike.borrow.BorrowImportActivity;
import com.du.dtc.bike.borrow.BorrowQrActivity;
import com.du.dtc.bike.model.ConnectionState;
import com.du.dtc.bike.standin.StandInBike;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A1, A2, A6: the tools hub's groups, layout, search and tooltips; the screens it opens; connect, disconnect, forget and guest blocks. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedScreenTest {

    /**
     * Set by connect; tests that never connect leave it null.
     */
    private StandInBike bike;

    @After
    public void tearDown() {
        TestSupport.reset();
    }

    private static AdvancedActivity open() {
        // setup() carries the activity through create, start and resume before TestSupport.idle
        // runs.
        AdvancedActivity activity = Robolectric.buildActivity(AdvancedActivity.class).setup().get();
        TestSupport.idle();
        return activity;
    }

    private void connect(String mode) {
        bike = TestSupport.bikeInRange();
        // The mode string saved here decides which groups the hub offers once the bike is ready.
        TestSupport.saveBike(bike, mode);
        BleManager.getInstance().connect(bike.mac, true);
        // Waits on BleManager's live state, not on the hub, so the hub may be opened before or
        // after this.
        TestSupport.waitFor("the bike ready", AdvancedScreenTest::ready);
    }

    private static boolean ready() {
        return BleManager.getInstance().stateLive.getValue() == ConnectionState.READY;
    }

    private static boolean shown(AdvancedActivity activity, int titleRes) {
        // Null when no view under groupContainer shows this text; the loop is then skipped and the
        // result is false.
        View v = TestSupport.findText(activity.groupContainer, activity.getString(titleRes));
        // Every ancestor up to groupContainer must be VISIBLE; an INVISIBLE or GONE parent, such
        // as a collapsed group, hides the item.
        while (v != null && v != activity.groupContainer) {
            if (v.getVisibility() != View.VISIBLE) return false;
            v = (View) v.getParent();
        }
        // Still null at this point means the chain ended before groupContainer, so the text is not
        // counted as shown.
        return v != null;
    }

    @Test
    public void settingsButtonOfTheStartScreenOpensGroupsForTheConnection() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.btnSettings).performClick();
        // The start screen's own intent is reused to build the hub, so the hub opens with whatever
        // that button put in it.
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(AdvancedActivity.class.getName(), intent.getComponent().getClassName());
        AdvancedActivity activity = Robolectric.buildActivity(AdvancedActivity.class, intent).setup().get();

        // no bike: the bike settings and the disconnect item are hidden, connect is offered
        assertFalse(shown(activity, R.string.group_bike_config));
        assertFalse(shown(activity, R.string.action_disconnect_bike_title));
        assertFalse(shown(activity, R.string.action_tech_info_title));
        assertTrue(shown(activity, R.string.action_connect_bike_title));
        assertTrue(shown(activity, R.string.action_theme_title));
    }

    @Test
    public void groupsFollowModeAndConnectionLive() {
        AdvancedActivity activity = open();
        connect("CONTROL_V2");
        // Fresh telemetry gives the hub a state change, and the groups must rebuild for READY
        // without reopening.
        bike.pushTelemetry();
        TestSupport.waitFor("the groups rebuilt for READY", () -> shown(activity, R.string.action_rename_bike_title));
        assertTrue(shown(activity, R.string.action_disconnect_bike_title));
        assertFalse(shown(activity, R.string.action_connect_bike_title));
        assertFalse(shown(activity, R.string.action_forget_bike_title));

        // read-only: owner commands hidden, live data still shown
        TestSupport.app().getSharedPreferences("MyBikeSmartkey", Context.MODE_PRIVATE).edit().putString("mode_" + bike.mac, "READ_ONLY_V2").commit();
        bike.pushTelemetry();
        TestSupport.waitFor("the groups rebuilt for read-only", () -> !shown(activity, R.string.action_rename_bike_title));
        assertTrue(shown(activity, R.string.action_tech_info_title));
    }

    @Test
    public void gridListSearchExpandAndTooltip() {
        AdvancedActivity activity = open();
        // Grid is the default display: item descriptions are not in the view tree at all.
        assertNull(TestSupport.findText(activity.groupContainer, activity.getString(R.string.action_theme_desc)));
        activity.findViewById(R.id.btn_toggle_view).performClick();
        // The toggle stores "list" and the descriptions then appear.
        assertEquals("list", TestSupport.app().getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE).getString("advanced_display_mode", null));
        assertTrue(shown(activity, R.string.action_theme_desc));

        activity.findViewById(R.id.btn_toggle_search).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_search_advanced).getVisibility());
        ((EditText) activity.findViewById(R.id.edt_search_advanced)).setText(activity.getString(R.string.action_theme_title).toUpperCase());
        assertTrue(shown(activity, R.string.action_theme_title));
        assertFalse(shown(activity, R.string.action_language_title));
        assertFalse(shown(activity, R.string.group_data_suggestions));
        // Closing search shows every item again.
        activity.findViewById(R.id.btn_toggle_search).performClick();
        assertTrue(shown(activity, R.string.action_language_title));

        // Tapping a group header collapses its items while the header stays visible; a second tap
        // expands them.
        TestSupport.advancedItem(activity, R.string.group_customization).performClick();
        assertFalse(shown(activity, R.string.action_theme_title));
        assertTrue(shown(activity, R.string.group_customization));
        TestSupport.advancedItem(activity, R.string.group_customization).performClick();
        assertTrue(shown(activity, R.string.action_theme_title));

        // performLongClick returns true only if a listener handled it; the tooltip toast is the
        // item's description.
        assertTrue(TestSupport.advancedItem(activity, R.string.action_theme_title).performLongClick());
        assertEquals(activity.getString(R.string.action_theme_desc), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void itemsOpenTheirScreens() {
        // Connected first so the items that need a bike are listed.
        connect("CONTROL_V2");
        AdvancedActivity activity = open();
        Object[][] targets = {
                {R.string.action_tech_info_title, TechInfoActivity.class},
                {R.string.action_history_chart_title, HistoryActivity.class},
                {R.string.action_trip_history_title, TripListActivity.class},
                {R.string.action_health_title, HealthActivity.class},
                {R.string.action_background_guide_title, AppFreezeWarningActivity.class},
                {R.string.action_about_title, AboutActivity.class},
                {R.string.action_add_nfc_title, AddCardActivity.class},
                {R.string.action_turn_off_bms_title, TurnOffBmsActivity.class},
                {R.string.action_borrow_bike_title, BorrowQrActivity.class},
                {R.string.action_borrow_import_title, BorrowImportActivity.class},
                {R.string.action_custom_widget_button_title, WidgetButtonCustomizeActivity.class},
                {R.string.action_device_manager_title, StartActivity.class},
        };
        // getNextStartedActivity pops one intent, so each pass sees only the start caused by its
        // own tap.
        for (Object[] t : targets) {
            TestSupport.tapAdvancedItem(activity, (Integer) t[0]);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertNotNull(activity.getString((Integer) t[0]), started);
            assertEquals(((Class<?>) t[1]).getName(), started.getComponent().getClassName());
            // The freeze-guide screen opened from the hub must carry extra_manual_guide=true.
            if (t[1] == AppFreezeWarningActivity.class) assertTrue(started.getBooleanExtra("extra_manual_guide", false));
        }
        // After the loop, whose last tap opens the device manager, the hub is finishing.
        assertTrue(activity.isFinishing());

        // Diagnostic logs open a dialog rather than an activity.
        TestSupport.tapAdvancedItem(activity, R.string.action_diagnostic_logs_title);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void autoExecuteExtraRunsTheItem() {
        // Action id 7 is expected to open AboutActivity as soon as the hub starts.
        Intent intent = new Intent(TestSupport.app(), AdvancedActivity.class).putExtra("extra_auto_execute_action_id", 7);
        ActivityController<AdvancedActivity> controller = Robolectric.buildActivity(AdvancedActivity.class, intent).setup();
        assertEquals(AboutActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        // recreate rebuilds the activity with the same intent. No second start means the extra
        // runs its item only once.
        controller.recreate();
        assertNull("a rotation does not run it again", shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void disconnectConnectAndForgetTheBike() {
        connect("CONTROL_V2");
        AdvancedActivity activity = open();
        TestSupport.tapAdvancedItem(activity, R.string.action_disconnect_bike_title);
        TestSupport.waitFor("disconnected", () -> BleManager.getInstance().stateLive.getValue() == ConnectionState.DISCONNECTED);
        // Disconnecting sets is_manual_disconnected, the same flag that blocks the boot start in
        // WatchdogTest.
        assertTrue(TestSupport.app().getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE).getBoolean("is_manual_disconnected", false));
        assertEquals(activity.getString(R.string.toast_disconnected_fully), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(activity, R.string.action_connect_bike_title));

        TestSupport.tapAdvancedItem(activity, R.string.action_connect_bike_title);
        // Connecting clears the flag and starts BikeBackgroundService.
        assertFalse(TestSupport.app().getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE).getBoolean("is_manual_disconnected", true));
        assertEquals(BikeBackgroundService.class.getName(), shadowOf(TestSupport.app()).getNextStartedService().getComponent().getClassName());
        // The hub must rebuild on its own once the link returns.
        TestSupport.waitFor("connected again, the groups rebuilt", () -> shown(activity, R.string.action_disconnect_bike_title));

        // Disconnect comes first because the forget item is hidden while the bike is connected.
        TestSupport.tapAdvancedItem(activity, R.string.action_disconnect_bike_title);
        TestSupport.tapAdvancedItem(activity, R.string.action_forget_bike_title);
        ((ConnectionDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertNull(BleManager.getSavedMac());
        assertEquals(activity.getString(R.string.forget_bike_done), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBorrowedBikeBlocksOwnerOnlyFeatures() {
        connect("CONTROL_V2");
        // A true borrow_guest_ + mac flag marks the current user as a guest of this bike.
        TestSupport.app().getSharedPreferences("MyBikeSmartkey", Context.MODE_PRIVATE).edit().putBoolean("borrow_guest_" + bike.mac, true).commit();
        AdvancedActivity activity = open();
        int[] blocked = {R.string.action_rename_bike_title, R.string.action_add_nfc_title, R.string.action_restart_bike_title,
                R.string.action_turn_off_bms_title, R.string.action_borrow_bike_title};
        for (int title : blocked) {
            // The latest dialog is kept so the identity check below proves a blocked tap opened no
            // new dialog.
            Object dialogBefore = ShadowDialog.getLatestDialog();
            TestSupport.tapAdvancedItem(activity, title);
            // The block toast is msg_guest_block formatted with the tapped item's own title.
            assertEquals(activity.getString(R.string.msg_guest_block, activity.getString(title)), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertTrue(ShadowDialog.getLatestDialog() == dialogBefore);
        }
        TestSupport.tapAdvancedItem(activity, R.string.action_ece_mode_title);
        SwitchCompat ece = ((ConnectionDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.switch_ece_mode);
        // ECE mode still opens for a guest, but the click is undone: the switch stays off and
        // nothing reaches the bike.
        ece.performClick();
        assertFalse(ece.isChecked());
        assertFalse(bike.eceMode);
    }

    @Test
    public void displayModeStoredByOlderVersionsIsRead() {
        SharedPreferences prefs = TestSupport.app().getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE);
        // One key holds several value types. Boolean true and int 1 both mean list and show
        // descriptions, int 2 means grid, and the unknown string "cards" also falls back to grid.
        prefs.edit().putBoolean("advanced_display_mode", true).commit();
        assertTrue(shown(open(), R.string.action_theme_desc));
        prefs.edit().putInt("advanced_display_mode", 1).commit();
        assertTrue(shown(open(), R.string.action_theme_desc));
        prefs.edit().putInt("advanced_display_mode", 2).commit();
        assertFalse(shown(open(), R.string.action_theme_desc));
        prefs.edit().putString("advanced_display_mode", "cards").commit();
        AdvancedActivity activity = open();
        assertFalse(shown(activity, R.string.action_theme_desc));
        // Toggling from grid stores the string "list", replacing the earlier value.
        activity.findViewById(R.id.btn_toggle_view).performClick();
        assertEquals("list", prefs.getString("advanced_display_mode", null));
    }
}
