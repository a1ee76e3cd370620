/*
 * Checks the older settings page: how stored values and BikeHelper statics are shown, how edits
 * are checked and saved, and the turn-signal sound preview. The first test seeds BikeHelper fields
 * and a stored sound, opens the page, edits most controls and saves. It then reads back the
 * "BikeFreqPrefs" and "BikeAppPrefs" files and the live statics. The page shows intervals in
 * seconds or minutes and stores them in milliseconds, so the checks compare converted values.
 * Invalid input keeps the page open and writes nothing, while an empty field takes a default.
 */
package com.du.dtc.bike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;

import app.core.BikeHelper;

import com.du.dtc.bike.R;
import com.du.dtc.bike.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** V3: SettingsActivity, the older settings page. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    @After
    public void tearDown() {
        // Runs after every test so preferences and BikeHelper statics set here do not leak into
        // other tests.
        TestSupport.reset();
    }

    private static SharedPreferences freqPrefs() {
        return TestSupport.app().getSharedPreferences("BikeFreqPrefs", Context.MODE_PRIVATE);
    }

    @Test
    public void pageShowsTheSettingsAndSavesWhatIsEdited() {
        // These statics feed what the page shows: 0.8f appears as "80%", 20 000 ms as "20" and
        // 1050 ms as "1.05".
        BikeHelper.fontScaleThreshold = 0.8f;
        BikeHelper.shortRetryDelayMs = 20_000;
        BikeHelper.fastScanIntervalMs = 1050;
        BikeHelper.smartUnlockEnabled = true;
        freqPrefs().edit().putInt("turnSignalSoundResId", R.raw.beep1).commit();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        assertEquals("80%", activity.ttsVolumeText.getText().toString());
        assertEquals("20", activity.logDriveEdit.getText().toString());
        assertEquals("1.05", activity.pollActiveEdit.getText().toString());
        assertEquals(View.VISIBLE, activity.historySettingsLayout.getVisibility());
        // Position 2 of the sound list is expected to hold beep1, matching the resource stored
        // just above.
        assertEquals(2, activity.signalSoundSpinner.getSelectedItemPosition());   // beep1
        assertTrue(activity.themeDarkButton.isChecked());

        activity.themeLightButton.performClick();
        activity.filterAllButton.performClick();
        activity.speakAlarmSwitch.performClick();
        activity.historySwitch.performClick();
        // Turning history off hides its settings panel at once, before saving.
        assertEquals(View.GONE, activity.historySettingsLayout.getVisibility());
        // Progress 70 is expected to be stored as a ratio of 1.0.
        activity.ttsVolumeSeekBar.setProgress(70);
        // "2.5" is read in seconds and stored as 2500 ms. "30" for the off interval is read in
        // minutes, 30 × 60 000 ms.
        activity.pollActiveEdit.setText("2.5");
        activity.logOffEdit.setText("30");
        activity.signalSoundSpinner.setSelection(6);
        activity.findViewById(R.id.btn_save).performClick();

        assertEquals(1.0f, freqPrefs().getFloat("ttsVolumeRatio", 0), 0.0f);
        assertEquals(2500, freqPrefs().getInt("pollActive", 0));
        assertEquals(30 * 60_000, freqPrefs().getInt("logOff", 0));
        // The drive interval was not edited, so it keeps the 20 000 ms shown at start.
        assertEquals(20_000, freqPrefs().getInt("logDrive", 0));
        assertFalse(freqPrefs().getBoolean("isAllowHistoryLog", true));
        assertTrue(freqPrefs().getBoolean("isActiveSpeekAlarm", false));
        assertEquals(R.raw.chu_y_quan_sat_dang_re_giong_nam, freqPrefs().getInt("turnSignalSoundResId", 0));
        assertFalse("all devices are listed by the scan", freqPrefs().getBoolean("isOnlyShowDatBike", true));
        // Saving also updates the live static, not only the stored value.
        assertEquals(2500, BikeHelper.fastScanIntervalMs);
        assertEquals("light", TestSupport.app().getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE).getString("theme_pref", ""));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void intervalsMustBePositiveNumbers() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        // Zero is rejected with an error toast that starts with "Lỗi".
        activity.logParkEdit.setText("0");
        activity.findViewById(R.id.btn_save).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Lỗi"));
        activity.logParkEdit.setText("abc");
        activity.findViewById(R.id.btn_save).performClick();
        assertFalse(activity.isFinishing());
        // Neither "0" nor "abc" saves anything, so the key is still absent and the page stays
        // open.
        assertFalse("nothing is saved", freqPrefs().contains("logPark"));

        activity.logParkEdit.setText("");   // an empty field takes its default
        activity.findViewById(R.id.btn_save).performClick();
        // An empty park interval falls back to 300 000 ms, and the save then closes the page.
        assertEquals(300_000, freqPrefs().getInt("logPark", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void soundPreviewPlaysAndStopsAndTtsTextsOpen() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The first click turns the sound off and hides its panel. The second turns it back on.
        activity.playSignalSoundSwitch.performClick();
        assertEquals("turning the sound off hides its panel", View.GONE, activity.signalSoundSettingsLayout.getVisibility());
        activity.playSignalSoundSwitch.performClick();
        assertEquals(View.VISIBLE, activity.signalSoundSettingsLayout.getVisibility());
        // ShadowMediaPlayer needs media info for each data source before it can prepare it, so
        // every bundled sound is given a 1000 ms entry under its android.resource URI.
        for (int res : activity.soundResIds) {   // the phone can decode the bundled sounds
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + activity.getPackageName() + "/" + res),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }

        activity.previewSoundButton.performClick();
        assertTrue(activity.previewPlaying);
        assertTrue(activity.previewPlayer.isPlaying());
        activity.signalSoundSpinner.setSelection(0);
        // The spinner's listener runs from the main looper, so it is idled before checking that
        // the preview stopped.
        TestSupport.idle();
        assertFalse("changing the sound stops the preview", activity.previewPlaying);

        activity.findViewById(R.id.btn_tts_customize).performClick();
        assertEquals(TtsCustomizationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
