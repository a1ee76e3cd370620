/*
 * Robolectric checks of VehicleConfigActivity: bike commands sent over the link (name, clock,
 * idling, restart), the release date, smart-key RSSI thresholds and sensitivity, alert limits with
 * range clamping, auto-lock mode and delay, the borrowed-bike lockout, bike-name length rules, and
 * reloading of settings at the next start. open() builds the activity and drains queued work;
 * drag() and leave() reproduce the touch and focus events whose listeners do the saving and
 * clamping. Settings land in two preference files: "BikeFreqPrefs" for alerts, release date,
 * sensitivity and auto-lock, and "BikeAppPrefs" for the RSSI thresholds, some of them mirrored
 * into BikeHelper statics. Bike writes happen asynchronously, so those tests poll the bike's
 * fields through TestSupport.waitFor.
 */
package com.du.dtc.bike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.core.BikeHelper;
import app.core.BleManager;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** V1: VehicleConfigActivity, the one-page bike configuration. */
@RunWith(RobolectricTestRunner.class)
public class VehicleConfigTest {

    /**
     * Clears the saved bike, preferences and static state so that one test's settings or
     * connection never show in another.
     */
    @After
    public void tearDown() {
        TestSupport.reset();
    }

    private static VehicleConfigActivity open() {
        // setup() takes the activity to resumed, and idle() then runs work posted during start-up
        // before a test reads any views.
        VehicleConfigActivity activity = Robolectric.buildActivity(VehicleConfigActivity.class).setup().get();
        TestSupport.idle();
        return activity;
    }

    /**
     * Holds the alert limits, the release date, the smart-key sensitivity and the auto-lock
     * settings.
     */
    private static SharedPreferences freqPrefs() {
        return TestSupport.app().getSharedPreferences("BikeFreqPrefs", Context.MODE_PRIVATE);
    }

    /**
     * Holds the RSSI thresholds "rssi_off_threshold" and "rssi_on_threshold".
     */
    private static SharedPreferences appPrefs() {
        return TestSupport.app().getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE);
    }

    /** Drags a seek bar as the rider does: touch, move, release. */
    private static void drag(SeekBar bar, int progress) {
        // Calling setProgress alone fires only onProgressChanged; wrapping it in the start and
        // stop callbacks gives the same order as a real touch, so work done on release also runs.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
    }

    private static void leave(EditText field) {
        // The focus listener is called directly with hasFocus false, since losing focus is when an
        // out-of-range or empty value is clamped and saved.
        field.getOnFocusChangeListener().onFocusChange(field, false);
    }

    @Test
    public void bikeCommandsAndSettingsFromTheConfigPage() {
        StandInBike bike = TestSupport.linkedBike();
        // With idleOff false the idling switch reads unchecked once the bike's state is loaded,
        // and a click then makes idleOff true.
        bike.idleOff = false;
        VehicleConfigActivity activity = open();
        TestSupport.waitFor("idling read from the bike", () -> !activity.swIdling.isChecked());

        activity.etBikeName.setText("Xe Cua Toi");
        activity.findViewById(R.id.btn_save_bike_name).performClick();
        activity.findViewById(R.id.btn_sync_time).performClick();
        activity.swIdling.performClick();
        // All three writes go to the bike asynchronously, so the test polls the bike's fields
        // until name, clock and idling have all arrived.
        TestSupport.waitFor("name, clock and idling written",
                () -> "Xe Cua Toi".equals(bike.name) && bike.secondsOfDay >= 0 && bike.idleOff);

        activity.findViewById(R.id.btn_select_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so month 4 is May and the label reads "17/05/2023" in
        // day/month/year order.
        picker.updateDate(2023, 4, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals("17/05/2023", activity.tvReleaseDate.getText().toString());
        // The saved millisecond value in prefs must equal BikeHelper.lastSeenTimestamp after the
        // pick.
        assertEquals(BikeHelper.lastSeenTimestamp, freqPrefs().getLong("bikeReleaseDateMs", 0));

        activity.findViewById(R.id.btn_add_card).performClick();
        assertEquals(AddCardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btn_smartkey_setup).performClick();
        assertEquals(SmartKeySetupActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void restartFailsWithoutADropAndSucceedsWhenTheBikeComesBack() {
        StandInBike bike = TestSupport.bikeInRange();
        // The restart needs a live link, so a CONTROL_V2 bike is saved and the background service
        // is started and waited on until the state is READY.
        TestSupport.saveBike(bike, "CONTROL_V2");
        Robolectric.buildService(BikeBackgroundService.class).create().startCommand(0, 1);
        TestSupport.waitFor("bike ready", () -> BleManager.getInstance().stateLive.getValue() == ConnectionState.READY);
        VehicleConfigActivity activity = open();

        activity.findViewById(R.id.btn_restart_bike).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        TestSupport.waitFor("restart written", () -> bike.restartCount == 1);
        AlertDialog waiting = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        // Twenty seconds of main-looper time with no drop lets the wait time out: the waiting
        // dialog closes and the toast starts with "❌".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertFalse("no drop within 20 s", waiting.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("❌"));

        activity.findViewById(R.id.btn_restart_bike).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        TestSupport.waitFor("restart written again", () -> bike.restartCount == 2);
        AlertDialog waitingAgain = (AlertDialog) ShadowDialog.getLatestDialog();
        // After a drop the page moves to step 2 and updates the dialog message; once the bike
        // reconnects it returns to step 0, closes the dialog and shows the success toast.
        bike.dropConnection();
        TestSupport.waitFor("drop seen", () -> activity.currentStep == 2);
        assertEquals("Xe đã tắt, đang chờ khởi động và kết nối lại...",
                ((TextView) waitingAgain.findViewById(android.R.id.message)).getText().toString());
        TestSupport.waitFor("bike back", () -> activity.currentStep == 0);
        assertFalse(waitingAgain.isShowing());
        assertEquals("✅ Khởi động lại thành công!", ShadowToast.getTextOfLatestToast());
        // Another 20 s passes with the toast unchanged, which shows that success cancelled the
        // pending timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals("the timeout is cancelled", "✅ Khởi động lại thành công!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void smartKeyThresholdsKeepTheirGapAndAreSaved() {
        VehicleConfigActivity activity = open();
        // The defaults are -80 dBm for off and -60 dBm for on.
        assertEquals("Ngưỡng tắt: -80 dBm", activity.tvOffThreshold.getText().toString());
        assertEquals("Ngưỡng mở: -60 dBm", activity.tvOnThreshold.getText().toString());

        // Progress maps to dBm as progress minus 100, so 30 gives -70. The on threshold is raised
        // to keep a 20 dB gap: -70 + 20 = -50, which is progress 50.
        drag(activity.sbAutoOff, 30);   // -70 dBm
        assertEquals(-70, appPrefs().getInt("rssi_off_threshold", 0));
        assertEquals("on is raised to 20 dB above off", -50, appPrefs().getInt("rssi_on_threshold", 0));
        assertEquals(50, activity.sbAutoOn.getProgress());

        // Progress 5 would be -95, below the -80 floor, so -80 is saved. The on bar at 35 (-65) is
        // only 15 dB above -80, so it is set to -80 + 20 = -60.
        drag(activity.sbAutoOff, 5);    // -95 dBm is below the floor
        assertEquals(-80, appPrefs().getInt("rssi_off_threshold", 0));
        drag(activity.sbAutoOn, 35);    // -65 dBm is too close to -80
        assertEquals(-60, appPrefs().getInt("rssi_on_threshold", 0));
        // Both thresholds are also copied into BikeHelper for code that reads them without prefs.
        assertEquals(-60, BikeHelper.strongRssiThreshold);
        assertEquals(-80, BikeHelper.weakRssiThreshold);

        // Sensitivity is saved twice: as an int (ultra 2, normal 0) and as the
        // "isSmartKeyUltraSensitive" boolean.
        activity.findViewById(R.id.rb_sens_ultra).performClick();
        assertEquals(2, freqPrefs().getInt("smartKeySensitivity", -1));
        assertTrue(freqPrefs().getBoolean("isSmartKeyUltraSensitive", false));
        activity.findViewById(R.id.rb_sens_normal).performClick();
        assertEquals(0, freqPrefs().getInt("smartKeySensitivity", -1));
        assertFalse(freqPrefs().getBoolean("isSmartKeyUltraSensitive", true));
    }

    @Test
    public void alertThresholdsAreRangeChecked() {
        VehicleConfigActivity activity = open();

        // Typing a valid value saves it at once; 95 also appears in BikeHelper.maxDistanceMeters.
        activity.etTempMotor.setText("95");
        assertEquals(95, freqPrefs().getInt("TEMP_MOTOR_HIGH", 0));
        assertEquals(95, BikeHelper.maxDistanceMeters);
        // 130 is above the maximum of 120, so nothing is saved while typing. Losing focus rewrites
        // the field to 120, saves it and shows the clamp toast.
        activity.etTempMotor.setText("130");
        assertEquals("out of range is not saved while typing", 95, freqPrefs().getInt("TEMP_MOTOR_HIGH", 0));
        leave(activity.etTempMotor);
        assertEquals("120", activity.etTempMotor.getText().toString());
        assertEquals(120, freqPrefs().getInt("TEMP_MOTOR_HIGH", 0));
        assertEquals("⚠️ Đưa về giá trị tối đa: 120", ShadowToast.getTextOfLatestToast());

        // 30 is below the FET minimum, so leaving the field saves 60 and sets
        // BikeHelper.minDistanceMeters to 60.
        activity.etTempFet.setText("30");
        leave(activity.etTempFet);
        assertEquals(60, freqPrefs().getInt("TEMP_FET_HIGH", 0));
        assertEquals(60, BikeHelper.minDistanceMeters);

        // An empty speed limit counts as out of range and becomes the minimum, 40.
        activity.etSpeedLimit.setText("");
        leave(activity.etSpeedLimit);
        assertEquals("an empty field becomes the minimum", 40, freqPrefs().getInt("SPEED_LIMIT_ALERT", 0));
        activity.etTempBms.setText("75");
        assertEquals(75, BikeHelper.idleTimeoutMinutes);
    }

    @Test
    public void autoLockModeAndDelayAreSaved() {
        VehicleConfigActivity activity = open();
        // The mode and delay options stay hidden until auto-lock is turned on.
        View options = activity.findViewById(R.id.layout_auto_lock_options);
        assertEquals(View.GONE, options.getVisibility());

        activity.findViewById(R.id.switch_auto_lock).performClick();
        assertEquals(View.VISIBLE, options.getVisibility());
        assertTrue(freqPrefs().getBoolean("isAutoLockBike", false));

        // The delay mode saves autoLockMode 1 and shows the delay spinner; spinner position 3
        // saves 10 minutes.
        activity.findViewById(R.id.rb_lock_delay).performClick();
        assertEquals(View.VISIBLE, activity.layoutLockDelayOptions.getVisibility());
        assertEquals(1, freqPrefs().getInt("autoLockMode", -1));
        activity.spinnerLockDelay.setSelection(3);
        TestSupport.idle();
        assertEquals(10, freqPrefs().getInt("autoLockDelayMinutes", 0));
        activity.findViewById(R.id.rb_lock_delay).performClick();
        // The far mode saves 2, hides the delay options, and its description quotes the current
        // weak RSSI threshold in dBm.
        activity.findViewById(R.id.rb_lock_far).performClick();
        assertEquals(2, freqPrefs().getInt("autoLockMode", -1));
        assertEquals(View.GONE, activity.layoutLockDelayOptions.getVisibility());
        assertTrue(activity.tvLockModeDesc.getText().toString().contains(BikeHelper.weakRssiThreshold + " dBm"));
    }

    @Test
    public void borrowedBikeIsLockedOut() {
        StandInBike bike = TestSupport.bikeInRange();
        // BmsAndCardTest.borrow marks the bike as borrowed, which disables the commands that
        // change it.
        BmsAndCardTest.borrow(bike);
        VehicleConfigActivity activity = open();

        // The ids fall into two groups: each is checked disabled, and the entry name is the
        // failure message.
        for (int id : new int[]{R.id.btn_restart_bike, R.id.btn_save_bike_name, R.id.et_bike_name, R.id.switch_idling,
                R.id.btn_add_card, R.id.btn_turn_off_bms}) {
            assertFalse(activity.getResources().getResourceEntryName(id), activity.findViewById(id).isEnabled());
        }
        // A click on the disabled restart button still reaches the handler, which shows a toast
        // and opens no dialog.
        activity.findViewById(R.id.btn_restart_bike).performClick();
        assertNull("no restart dialog", ShadowDialog.getLatestDialog());
        assertEquals("Xe mượn không được phép khởi động lại xe", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.btn_turn_off_bms).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The idling switch returns to its previous state, so a borrowed bike cannot change
        // idling.
        boolean idling = activity.swIdling.isChecked();
        activity.swIdling.performClick();
        assertEquals("the idling switch springs back", idling, activity.swIdling.isChecked());
        // Sharing the bike is still allowed and opens BorrowQrActivity.
        activity.findViewById(R.id.btn_share_bike).performClick();
        assertEquals(com.du.dtc.bike.borrow.BorrowQrActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pageSettingsAreLoadedBackAtTheNextStart() {
        VehicleConfigActivity first = open();
        // All five alert switches start checked and are turned off here, so the next start must
        // show them unchecked.
        Switch[] alerts = {first.switchThermal, first.switchSmartCharge, first.switchBatterySafety, first.switchSafety,
                first.switchMaintenance};
        for (Switch alert : alerts) {
            assertTrue(alert.isChecked());
            alert.performClick();
        }
        first.etTempBms.setText("70");
        first.etOdoOffset.setText("-3.5");
        first.findViewById(R.id.rb_lock_far).performClick();
        first.swAutoOn.performClick();
        first.swAutoOff.performClick();

        // Running the application's onCreate again reloads the saved settings into memory, as a
        // fresh start would, before a new page is built.
        TestSupport.app().onCreate();   // the program starts again and loads its settings
        VehicleConfigActivity next = open();
        for (Switch alert : new Switch[]{next.switchThermal, next.switchSmartCharge, next.switchBatterySafety,
                next.switchSafety, next.switchMaintenance}) {
            assertFalse(next.getResources().getResourceEntryName(alert.getId()), alert.isChecked());
        }
        assertEquals("70", next.etTempBms.getText().toString());
        assertEquals("-3.5", next.etOdoOffset.getText().toString());
        assertTrue(((RadioButton) next.findViewById(R.id.rb_lock_far)).isChecked());
        assertFalse(next.swAutoOn.isChecked() || next.swAutoOff.isChecked());
    }

    @Test
    public void bikeNameMustBeOneToTwentyCharacters() {
        // Seeds the current name so the failed saves below can be shown to leave it alone.
        BikeBackgroundService.bikeData.name = "Stand-in Bike";
        VehicleConfigActivity activity = open();
        View save = activity.findViewById(R.id.btn_save_bike_name);

        // A name of only spaces counts as empty.
        activity.etBikeName.setText("   ");
        save.performClick();
        assertEquals("Vui lòng nhập tên xe!", ShadowToast.getTextOfLatestToast());
        // Twenty-one characters is one too many and is refused.
        activity.etBikeName.setText("123456789012345678901");
        save.performClick();
        assertEquals("Tên xe quá dài! Hãy đặt dưới 20 ký tự.", ShadowToast.getTextOfLatestToast());
        assertEquals("Stand-in Bike", BikeBackgroundService.bikeData.name);

        // Spaces are trimmed before the length check, so this trims to exactly 20 characters and
        // is accepted.
        activity.etBikeName.setText(" 12345678901234567890 ");
        save.performClick();
        assertEquals("12345678901234567890", BikeBackgroundService.bikeData.name);
    }
}
