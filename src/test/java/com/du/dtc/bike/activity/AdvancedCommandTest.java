/*
 * Opens the tools hub with the bike already connected and logged in, taps one command item through
 * TestSupport.tapAdvancedItem, works the dialog it shows, and waits until the bike object holds
 * the written value. Writes finish asynchronously, so every check on the bike goes through
 * TestSupport.waitFor rather than a single idle. Where a command mirrors its result into the app,
 * the tests also check the confirmation toast and BikeBackgroundService.bikeData. The bike field
 * is set only by openConnected, so each test calls it first.
 */
package com.du.dtc.bike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.core.BleManager;
import app.core.ConnectionDialog;

import com.du.dtc.bike.BikeBackgroundService;
import com.du.dtc.bike.R;
import com.du.dtc.bike.TestSupport;
import com.du.dtc.bike.ble.BLEConstants;
import com.du.dtc.bike.model.ConnectionState;
import com.du.dtc.bike.standin.StandInBike;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A3: the tools hub's bike commands (rename, idle auto-off, ECE mode, sync time, restart, distance limit) reach the bike. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedCommandTest {

    /**
     * Null until openConnected runs.
     */
    private StandInBike bike;

    @After
    public void tearDown() {
        TestSupport.reset();
    }

    /** The saved bike connected and logged in, then the tools hub opened. */
    private AdvancedActivity openConnected() {
        // The link is up before the activity is built, so the hub opens with the bike already
        // connected.
        bike = TestSupport.linkedBike();
        AdvancedActivity activity = Robolectric.buildActivity(AdvancedActivity.class).setup().get();
        TestSupport.idle();
        return activity;
    }

    @Test
    public void renameWritesTheNewNameToTheBike() {
        AdvancedActivity activity = openConnected();
        ConnectionDialog dialog = TestSupport.tapAdvancedItem(activity, R.string.action_rename_bike_title);
        ((EditText) dialog.findViewById(R.id.et_bike_name)).setText("  Xe Do  ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("the name written", () -> "Xe Do".equals(bike.name));
        // The name is mirrored into the service's bikeData as well as written to the bike.
        assertEquals("Xe Do", BikeBackgroundService.bikeData.name);
        assertEquals(activity.getString(R.string.msg_rename_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void idleAutoOffSwitchWritesToTheBike() {
        AdvancedActivity activity = openConnected();
        ConnectionDialog dialog = TestSupport.tapAdvancedItem(activity, R.string.action_auto_off_title);
        SwitchCompat sw = dialog.findViewById(R.id.switch_idle_off);
        boolean before = sw.isChecked();
        // The bike is set to the switch's current state, so the click flips away from a known
        // value and the wait can compare against it.
        bike.idleOff = before;
        sw.performClick();
        TestSupport.waitFor("idle-off written", () -> bike.idleOff != before);
        assertEquals(!before, BikeBackgroundService.bikeData.idleOff);
        assertEquals(activity.getString(R.string.msg_command_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eceModeSwitchWritesToTheBike() {
        AdvancedActivity activity = openConnected();
        ConnectionDialog dialog = TestSupport.tapAdvancedItem(activity, R.string.action_ece_mode_title);
        SwitchCompat sw = dialog.findViewById(R.id.switch_ece_mode);
        // ECE mode starts off on this bike.
        assertFalse(sw.isChecked());
        sw.performClick();
        TestSupport.waitFor("ECE mode on", () -> bike.eceMode);
        // The switch must stay on once the bike has replied, not fall back.
        TestSupport.waitFor("the switch kept on", () -> sw.isChecked());
    }

    @Test
    public void syncTimeWritesSecondsOfDay() {
        AdvancedActivity activity = openConnected();
        // -1 is outside 0..86399, so any value written ends the wait.
        bike.secondsOfDay = -1;
        TestSupport.tapAdvancedItem(activity, R.string.action_sync_time_title);
        TestSupport.waitFor("the time written", () -> bike.secondsOfDay >= 0);
        // A seconds-of-day value must be below 86400 (24 × 3600).
        assertTrue(bike.secondsOfDay < 86400);
        assertEquals(activity.getString(R.string.msg_time_sync_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restartAsksThenWaitsForTheBikeToDrop() {
        AdvancedActivity activity = openConnected();
        ConnectionDialog dialog = TestSupport.tapAdvancedItem(activity, R.string.action_restart_bike_title);
        assertEquals(0, bike.restartCount);
        // Confirming sends exactly one restart and then shows a waiting dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("the restart written", () -> bike.restartCount == 1);
        ConnectionDialog waiting = (ConnectionDialog) ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        // With no drop from the bike, 20 s on the main looper closes the waiting dialog with
        // msg_restart_timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertFalse("no drop within 20 s", waiting.isShowing());
        assertEquals(activity.getString(R.string.msg_restart_timeout), ShadowToast.getTextOfLatestToast());

        TestSupport.tapAdvancedItem(activity, R.string.action_restart_bike_title).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("the restart written again", () -> bike.restartCount == 2);
        ConnectionDialog waitingAgain = (ConnectionDialog) ShadowDialog.getLatestDialog();
        assertTrue(waitingAgain.isShowing());
        // Cleared so the null check below sees only toasts from the second restart.
        ShadowToast.reset();
        // The drop ends the wait early. Twenty more seconds produce no timeout toast, so the
        // pending timeout is dropped too.
        bike.dropConnection();
        TestSupport.waitFor("the drop ends the wait", () -> !waitingAgain.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertNull("no timeout", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void distanceLimitShowsTheBikeValueAndWritesTheChoice() {
        AdvancedActivity activity = openConnected();
        // The bike reports code 12, which the dialog shows as checked row 2. Clicking row 0 must
        // write code 4 and close the dialog.
        bike.distanceCode = 12;
        ConnectionDialog dialog = TestSupport.tapAdvancedItem(activity, R.string.action_distance_limit_title);
        TestSupport.waitFor("the bike's value checked", () -> dialog.listView.getCheckedItemPosition() == 2);
        // performItemClick with a null view and id 0 still reaches the list's item-click listener
        // for position 0.
        dialog.listView.performItemClick(null, 0, 0);
        TestSupport.waitFor("near (4) written", () -> bike.distanceCode == 4);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void eceSwitchFollowsAChangeReportedByTheBike() {
        AdvancedActivity activity = openConnected();
        ConnectionDialog dialog = TestSupport.tapAdvancedItem(activity, R.string.action_ece_mode_title);
        SwitchCompat ece = dialog.findViewById(R.id.switch_ece_mode);
        bike.eceMode = true;
        // Pushes a change on the ECE characteristic as if the bike had switched the mode itself.
        bike.notifyChanged(BLEConstants.eceModeCharUuid);
        TestSupport.waitFor("the switch on", ece::isChecked);
        // the listener sent nothing back for a change the bike made itself
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blankNameIsNotSent() {
        AdvancedActivity activity = openConnected();
        ConnectionDialog dialog = TestSupport.tapAdvancedItem(activity, R.string.action_rename_bike_title);
        ((EditText) dialog.findViewById(R.id.et_bike_name)).setText("   ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // A whitespace-only name sends nothing: there is no toast and the bike keeps its name.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("Stand-in Bike", bike.name);
    }
}
