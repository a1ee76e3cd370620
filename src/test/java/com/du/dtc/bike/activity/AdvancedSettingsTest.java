/*
 * Drives each settings dialog of AdvancedActivity under Robolectric: a test opens the hub, either
 * plainly, after linking a bike, or through the auto-execute extra, taps an item to get its
 * ConnectionDialog, sets its views and presses the positive button. It then reads both the stored
 * prefs (BikeFreqPrefs or BikeAppPrefs) and the static BikeHelper fields that the save updated.
 * Shared helpers open the hub, click save and idle the main looper, and pick times on the clock.
 * Other tests check input rules: zero or non-numeric entries are refused with an error toast and
 * leave prefs untouched, while out-of-range maintenance thresholds are clamped.
 */
package com.du.dtc.bike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;

import app.core.BikeHelper;
import app.core.BleManager;
import app.core.ConnectionDialog;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** A4: the tools hub's settings dialogs save to the prefs MyBikeApp loads and apply to BikeHelper. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedSettingsTest {

    /**
     * Tests change static BikeHelper fields and stored prefs, so TestSupport.reset runs after
     * every test.
     */
    @After
    public void tearDown() {
        TestSupport.reset();
    }

    private static AdvancedActivity open() {
        // setup() runs the activity through create, start and resume; the idle that follows lets
        // its posted work finish before the test taps anything.
        AdvancedActivity activity = Robolectric.buildActivity(AdvancedActivity.class).setup().get();
        TestSupport.idle();
        return activity;
    }

    /** The saved bike connected and logged in, then the tools hub opened. */
    private static AdvancedActivity openConnected() {
        TestSupport.linkedBike();
        return open();
    }

    private static SharedPreferences freq() {
        // Most dialogs here write to this prefs file, so tests read their results from it.
        return TestSupport.app().getSharedPreferences("BikeFreqPrefs", Context.MODE_PRIVATE);
    }

    private static void save(ConnectionDialog dialog) {
        // Pressing save alone is not enough: the idle that follows runs any work the click posts
        // before the test reads prefs.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    @Test
    public void autoLockSavesModeAndDelay() {
        AdvancedActivity activity = openConnected();
        ConnectionDialog dialog = TestSupport.tapAdvancedItem(activity, R.string.action_auto_lock_title);
        ((SwitchCompat) dialog.findViewById(R.id.switch_auto_lock)).setChecked(true);
        ((RadioGroup) dialog.findViewById(R.id.rg_lock_mode)).check(R.id.rb_lock_delay);
        // Choosing the delay mode reveals the delay-time row, which holds the spinner set next.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_delay_time).getVisibility());
        ((Spinner) dialog.findViewById(R.id.spinner_delay_time)).setSelection(2);
        save(dialog);
        assertTrue(freq().getBoolean("isAutoLockBike", false));
        // The delay choice is stored as mode 1.
        assertEquals(1, freq().getInt("autoLockMode", -1));
        assertEquals(5, freq().getInt("autoLockDelayMinutes", -1));
        // The same save also pushes the values into these static BikeHelper fields: switch on,
        // mode 1, delay 5.
        assertTrue(BikeHelper.pairingInProgress);
        assertEquals(1, BikeHelper.connectAttempts);
        assertEquals(5, BikeHelper.connectionMode);
    }

    @Test
    public void smartKeySavesSwitchesThresholdsAndSensitivityAndOpensTheWizard() {
        AdvancedActivity activity = openConnected();
        ConnectionDialog dialog = TestSupport.tapAdvancedItem(activity, R.string.action_smartkey_title);
        ((SwitchCompat) dialog.findViewById(R.id.switch_auto_off)).setChecked(false);
        SeekBar on = dialog.findViewById(R.id.seekbar_auto_on);
        on.setProgress(45);
        // setProgress alone does not end a drag; calling onStopTrackingTouch runs the listener
        // that stores the value, which is why the prefs below hold it without any save click.
        shadowOf(on).getOnSeekBarChangeListener().onStopTrackingTouch(on);
        ((RadioGroup) dialog.findViewById(R.id.rg_sensitivity)).check(R.id.rb_sens_ultra);
        // Smart-key changes are stored at once: the switch and threshold in BikeAppPrefs, the
        // sensitivity in BikeFreqPrefs.
        SharedPreferences app = TestSupport.app().getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE);
        assertFalse(app.getBoolean("auto_off_enabled", true));
        // Progress 45 is expected to be stored as the threshold -55.
        assertEquals(-55, app.getInt("rssi_on_threshold", 0));
        // The ultra sensitivity button is stored as 2.
        assertEquals(2, freq().getInt("smartKeySensitivity", -1));
        assertFalse(BikeHelper.notificationsEnabled);
        assertEquals(-55, BikeHelper.strongRssiThreshold);
        assertEquals(2, BikeHelper.retryCounter);

        // The setup button closes the dialog and starts the wizard activity.
        dialog.findViewById(R.id.btn_smartkey_setup).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(SmartKeySetupActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void maintenanceSavesAlertsAndClampedThresholds() {
        AdvancedActivity activity = openConnected();
        ConnectionDialog dialog = TestSupport.tapAdvancedItem(activity, R.string.action_maintenance_title);
        ((SwitchCompat) dialog.findViewById(R.id.switch_thermal)).setChecked(false);
        ((EditText) dialog.findViewById(R.id.et_odo_offset)).setText("12.5");
        ((EditText) dialog.findViewById(R.id.et_temp_motor)).setText("150");
        ((EditText) dialog.findViewById(R.id.et_speed_limit)).setText("70");
        save(dialog);
        assertFalse(freq().getBoolean("isThermalProtectionEnabled", true));
        // The offset is stored as a long holding the double's raw bits, so it is read back with
        // longBitsToDouble: 12.5 in, 12.5 out.
        assertEquals(12.5, Double.longBitsToDouble(freq().getLong("odoOffset", 0)), 0.001);
        // A motor temperature of 150 is above the cap and is saved as 120, while 70 for the speed
        // limit is kept as typed.
        assertEquals(120, freq().getInt("TEMP_MOTOR_HIGH", 0));
        assertEquals(70, freq().getInt("SPEED_LIMIT_ALERT", 0));
        assertFalse(BikeHelper.vibrationEnabled);
        assertEquals(120, BikeHelper.maxDistanceMeters);
    }

    @Test
    public void ttsSavesSwitchesAndVolumeAndOpensCustomization() {
        // The TTS settings are tested with no linked bike.
        AdvancedActivity activity = open();
        ConnectionDialog dialog = TestSupport.tapAdvancedItem(activity, R.string.action_tts_title);
        ((SwitchCompat) dialog.findViewById(R.id.sw_speak_action)).setChecked(true);
        ((SwitchCompat) dialog.findViewById(R.id.sw_speak_alarm)).setChecked(true);
        ((SeekBar) dialog.findViewById(R.id.sb_tts_volume)).setProgress(50);
        // Progress 50 is shown as 80% while the slider moves, before any save.
        assertEquals("80%", ((TextView) dialog.findViewById(R.id.tv_tts_volume)).getText().toString());
        // The customize button starts the activity while the dialog stays open, so the save below
        // still works.
        dialog.findViewById(R.id.btn_tts_customize).performClick();
        assertEquals(TtsCustomizationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        save(dialog);
        assertTrue(freq().getBoolean("isActiveSpeekAction", false));
        assertTrue(freq().getBoolean("isActiveSpeekAlarm", false));
        // The 80% shown is stored as the ratio 0.8.
        assertEquals(0.8f, freq().getFloat("ttsVolumeRatio", 0), 0.001);
        assertEquals(0.8f, BikeHelper.fontScaleThreshold, 0.001);
    }

    @Test
    public void signalSoundPreviewsAndSavesTheChosenSound() {
        // Robolectric's MediaPlayer needs media info before it can prepare a source; this gives
        // every source an 800 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(800, 0));
        AdvancedActivity activity = open();
        ConnectionDialog dialog = TestSupport.tapAdvancedItem(activity, R.string.action_signal_sound_title);
        ((Spinner) dialog.findViewById(R.id.spinner_signal_sound)).setSelection(1);
        dialog.findViewById(R.id.btn_preview_sound).performClick();
        // Previewing leaves a player in activity.mediaPlayer.
        assertNotNull(activity.mediaPlayer);
        save(dialog);
        assertEquals(R.raw.bicycle_bell_hv, freq().getInt("turnSignalSoundResId", 0));
        assertEquals(R.raw.bicycle_bell_hv, BikeHelper.beepSoundRes);
        // Saving releases the preview player, so the field is null again.
        assertEquals(null, activity.mediaPlayer);
    }

    @Test
    public void quietHoursPickedOnTheClockAreSaved() {
        AdvancedActivity activity = open();
        ConnectionDialog dialog = TestSupport.tapAdvancedItem(activity, R.string.action_quiet_hour_title);
        // The quiet-hour rows have no ids, so the start label's text is found and its parent used;
        // its child 1 is the start time, child 3 the end time and child 4 the summary.
        ViewGroup layout = (ViewGroup) TestSupport.findText(dialog.getWindow().getDecorView(), activity.getString(R.string.quiet_hour_start_label)).getParent();
        layout.getChildAt(1).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(22, 30);
        // Confirming the picker writes 22:30 into the start view, as a user tapping OK would.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("22:30", ((TextView) layout.getChildAt(1)).getText().toString());
        // A start of 22:30 after the 08:00 end makes the summary use the cross-day text.
        assertEquals(activity.getString(R.string.quiet_hour_guide_cross_day, "22:30", "08:00"),
                ((TextView) layout.getChildAt(4)).getText().toString());
        save(dialog);
        // The time is stored as minutes since midnight: 22 × 60 + 30 = 1350.
        assertEquals(22 * 60 + 30, freq().getInt("quietHourStartMinutes", 0));
        assertEquals(22 * 60 + 30, BikeHelper.quietStartMinutes);
    }

    @Test
    public void themeIsSavedAppliedAndTheScreenRelaunched() {
        AdvancedActivity activity = open();
        ConnectionDialog dialog = TestSupport.tapAdvancedItem(activity, R.string.action_theme_title);
        ((RadioGroup) dialog.findViewById(R.id.rg_theme)).check(R.id.rb_theme_light);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the click runs: the night-mode change then has Robolectric recreate this finished instance.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // The light choice is stored as the string light, night mode is set to off, and the hub
        // finishes and starts itself again so the theme shows.
        assertEquals("light", TestSupport.app().getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE).getString("theme_pref", null));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        assertTrue(activity.isFinishing());
        assertEquals(AdvancedActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backgroundFrequencySavesAllowAndIntervals() {
        AdvancedActivity activity = open();
        ConnectionDialog dialog = TestSupport.tapAdvancedItem(activity, R.string.action_background_freq_title);
        ((SwitchCompat) dialog.findViewById(R.id.sw_allow_bg)).setChecked(false);
        // Turning background running off hides the interval rows, yet the intervals typed next are
        // still saved.
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_background_settings).getVisibility());
        ((EditText) dialog.findViewById(R.id.edt_poll_active)).setText("1.5");
        ((EditText) dialog.findViewById(R.id.edt_poll_bg)).setText("90");
        save(dialog);
        assertFalse(freq().getBoolean("isAllowRunningInBackground", true));
        // Intervals are typed in seconds and stored in milliseconds: 1.5 → 1500, 90 → 90000.
        assertEquals(1500, freq().getInt("pollActive", 0));
        assertEquals(90000, freq().getInt("pollBg", 0));
        assertFalse(BikeHelper.sessionActive);
        assertEquals(1500, BikeHelper.fastScanIntervalMs);
    }

    @Test
    public void historyLogFrequencySavesAllowAndIntervals() {
        AdvancedActivity activity = open();
        ConnectionDialog dialog = TestSupport.tapAdvancedItem(activity, R.string.action_history_log_freq_title);
        ((SwitchCompat) dialog.findViewById(R.id.sw_history)).setChecked(false);
        ((EditText) dialog.findViewById(R.id.edt_log_drive)).setText("10");
        ((EditText) dialog.findViewById(R.id.edt_log_park)).setText("120");
        ((EditText) dialog.findViewById(R.id.edt_log_off)).setText("30");
        save(dialog);
        assertFalse(freq().getBoolean("isAllowHistoryLog", true));
        // Drive and park are typed in seconds (×1000) and off in minutes (×60000): 10 → 10000, 120
        // → 120000, 30 → 1,800,000.
        assertEquals(10000, freq().getInt("logDrive", 0));
        assertEquals(120000, freq().getInt("logPark", 0));
        assertEquals(30 * 60000, freq().getInt("logOff", 0));
        assertFalse(BikeHelper.smartUnlockEnabled);
        assertEquals(30 * 60000, BikeHelper.idleDelayMs);
    }

    @Test
    public void languageIsSavedAppliedAndTheScreenRelaunched() {
        AdvancedActivity activity = open();
        ConnectionDialog dialog = TestSupport.tapAdvancedItem(activity, R.string.action_language_title);
        // Picking list position 2 (English) applies at once; this dialog has no save step.
        dialog.listView.performItemClick(null, 2, 2);
        TestSupport.idle();
        assertEquals("en", TestSupport.app().getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE).getString("app_language", null));
        // The choice also reaches AppCompatDelegate's application locales, which then read en.
        assertEquals("en", AppCompatDelegate.getApplicationLocales().toLanguageTags());
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        Intent relaunch = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdvancedActivity.class.getName(), relaunch.getComponent().getClassName());
    }

    /** Opens the hub as a widget tile does, running one item at once; returns the dialog it opened. */
    private static ConnectionDialog openItem(int id) {
        Intent intent = new Intent(TestSupport.app(), AdvancedActivity.class).putExtra("extra_auto_execute_action_id", id);
        Robolectric.buildActivity(AdvancedActivity.class, intent).setup();
        TestSupport.idle();
        // The auto-executed item shows its dialog during setup, so the latest dialog Robolectric
        // recorded is that one.
        return (ConnectionDialog) ShadowDialog.getLatestDialog();
    }

    private static String errorToast(int res) {
        // The expected toast is the error prefix directly followed by the message, with nothing
        // between them.
        return TestSupport.app().getString(R.string.msg_error_prefix) + TestSupport.app().getString(res);
    }

    @Test
    public void autoLockDialogShowsStoredModeAndDelay() {
        BikeHelper.connectAttempts = 2;
        BikeHelper.connectionMode = 10;
        // The stored mode and delay are preset in BikeHelper before the dialog reads them: mode 10
        // checks the far button and hides the delay row, and a delay of 2 selects spinner position
        // 3.
        ConnectionDialog dialog = openItem(10);
        assertEquals(R.id.rb_lock_far, ((RadioGroup) dialog.findViewById(R.id.rg_lock_mode)).getCheckedRadioButtonId());
        assertEquals(View.GONE, dialog.findViewById(R.id.layout_delay_time).getVisibility());
        assertEquals(3, ((Spinner) dialog.findViewById(R.id.spinner_delay_time)).getSelectedItemPosition());
        ((RadioGroup) dialog.findViewById(R.id.rg_lock_mode)).check(R.id.rb_lock_delay);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_delay_time).getVisibility());
    }

    @Test
    public void frequencyDialogsRefuseZeroAndNonNumbers() {
        ConnectionDialog bg = openItem(21);
        ((EditText) bg.findViewById(R.id.edt_poll_active)).setText("0.0004");
        save(bg);
        assertEquals(errorToast(R.string.msg_value_must_be_greater_than_zero), ShadowToast.getTextOfLatestToast());
        // A refused save writes nothing, so the key is still absent.
        assertFalse(freq().contains("pollActive"));
        assertEquals("the refused value is not used", 1000, BikeHelper.fastScanIntervalMs);

        ConnectionDialog history = openItem(22);
        ((EditText) history.findViewById(R.id.edt_log_park)).setText("abc");
        save(history);
        // A non-number fails with some message after the error prefix, so only the prefix is
        // checked.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(TestSupport.app().getString(R.string.msg_error_prefix)));
        // One bad field blocks the whole dialog: no key of it is written.
        assertFalse(freq().contains("logDrive"));
        ((EditText) history.findViewById(R.id.edt_log_park)).setText("0");
        ((EditText) history.findViewById(R.id.edt_log_drive)).setText("-5");
        // Zero for park and -5 for drive are both refused with the greater-than-zero message.
        save(history);
        assertEquals(errorToast(R.string.msg_value_must_be_greater_than_zero), ShadowToast.getTextOfLatestToast());
        assertFalse(freq().contains("logPark"));
        // The retry delay keeps its value of 30000 after the refusals.
        assertEquals(30000, BikeHelper.shortRetryDelayMs);
    }

    @Test
    public void maintenanceClampsLowValuesAndRefusesNonNumbers() {
        ConnectionDialog dialog = openItem(17);
        ((EditText) dialog.findViewById(R.id.et_speed_limit)).setText("10");
        ((EditText) dialog.findViewById(R.id.et_temp_fet)).setText("59");
        // Low values are raised to the floor: a speed limit of 10 becomes 40, and a FET
        // temperature of 59 becomes 60, seen in minDistanceMeters.
        save(dialog);
        assertEquals(40, freq().getInt("SPEED_LIMIT_ALERT", 0));
        assertEquals(60, BikeHelper.minDistanceMeters);

        ((EditText) dialog.findViewById(R.id.et_speed_limit)).setText("fast");
        ((SwitchCompat) dialog.findViewById(R.id.switch_maintenance)).setChecked(false);
        // A non-number refuses the whole save, so the switch turned off in the same dialog stays
        // true in prefs and the speed limit stays 40.
        save(dialog);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(TestSupport.app().getString(R.string.msg_error_prefix)));
        assertTrue(freq().getBoolean("isMaintenanceAlertEnabled", true));
        assertEquals(40, freq().getInt("SPEED_LIMIT_ALERT", 0));
    }

    @Test
    public void quietHoursEqualTimesTurnThemOffAndSameDayWindowsAreShown() {
        AdvancedActivity activity = open();
        ConnectionDialog dialog = TestSupport.tapAdvancedItem(activity, R.string.action_quiet_hour_title);
        ViewGroup layout = (ViewGroup) TestSupport.findText(dialog.getWindow().getDecorView(), activity.getString(R.string.quiet_hour_start_label)).getParent();
        TextView summary = (TextView) layout.getChildAt(4);
        // With the end picked at 20:00 the summary shows the disabled text.
        pickTime(layout.getChildAt(3), 20, 0);
        assertEquals(activity.getString(R.string.quiet_hour_guide_disabled), summary.getText().toString());
        pickTime(layout.getChildAt(1), 9, 15);
        // A start before the end gives the same-day text, with both times.
        assertEquals(activity.getString(R.string.quiet_hour_guide_same_day, "09:15", "20:00"), summary.getText().toString());
        // Setting the end equal to the start again makes both stored minutes match, which is
        // checked after the save.
        pickTime(layout.getChildAt(3), 9, 15);
        save(dialog);
        assertEquals(freq().getInt("quietHourStartMinutes", 0), freq().getInt("quietHourEndMinutes", 1));
        // the item's description (the tooltip; shown in list mode) tells quiet hours are off
        String desc = null;
        // Looks through every group of the hub for the item with id 32 and takes its description.
        for (var group : activity.groups) for (var item : group.items) if (item.id == 32) desc = item.desc;
        assertEquals(activity.getString(R.string.quiet_hour_guide_disabled), desc);
    }

    private static void pickTime(View button, int hour, int minute) {
        // Clicking a time view opens the clock; the latest dialog is that picker.
        button.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after OK lets the summary text update before the caller reads it.
        TestSupport.idle();
    }
}
