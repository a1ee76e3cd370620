/*
 * Tests of AlarmSpeaker's speech inside a running BikeBackgroundService, with TextToSpeech and
 * MediaPlayer replaced by Robolectric shadows. setUp saves a CONTROL_V2 bike, sets the static
 * BikeHelper switches and clears the static cooldown map. Each test starts the service with
 * startService, then has the engine report its start through engineReady. dashboard and config
 * push a characteristic notification from the bike and wait until BikeBackgroundService.bikeData
 * shows it. Assertions read the shadow's list of spoken texts, which keeps every text spoken by
 * the engine instance.
 */
package com.du.dtc.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;

import app.core.AlarmSpeaker;
import app.core.BikeHelper;
import app.core.BleManager;

import com.du.dtc.bike.activity.AuthActivity;
import com.du.dtc.bike.ble.BLEConstants;
import com.du.dtc.bike.ble.BikeData;
import com.du.dtc.bike.standin.StandInBike;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

/** S6: spoken status and alerts (TTS) with cooldown and quiet hours; turn-signal beep. */
@RunWith(RobolectricTestRunner.class)
public class SpeechTest {

    /**
     * Exact English texts, compared whole: any wording change in the app must be copied here.
     */
    private static final String READY = "The bike is activated; the power button is ready.";
    private static final String HINT = "You have left the bike. It will power on automatically when you come back.";
    private static final String MOTOR_HOT = "Warning! The motor is too hot. Slow down. Motor temperature is 125 degrees C";

    private StandInBike bike;
    private BikeBackgroundService service;

    @Before
    public void setUp() {
        // spokenAt holds the cooldown times and is static, so entries left by an earlier test
        // would mute alerts in this one.
        AlarmSpeaker.spokenAt.clear();
        // Outside quiet hours whatever the time of day the test runs at; speak actions and alarms on.
        BikeHelper.quietStartMinutes = 0;
        BikeHelper.quietEndMinutes = 0;
        // These two switches are set on for every test; single tests turn one off to check its
        // effect.
        BikeHelper.backgroundScanEnabled = true;
        BikeHelper.debugLogging = true;
        bike = TestSupport.bikeInRange();
        TestSupport.saveBike(bike, "CONTROL_V2");
    }

    @After
    public void tearDown() {
        AlarmSpeaker.spokenAt.clear();
        TestSupport.reset();
    }

    @Test
    public void readyAndDriveModeAreSpoken() {
        // The ready text is spoken only when the engine reports success below, not when the link
        // comes up.
        startService();
        engineReady(TextToSpeech.SUCCESS, Locale.US);
        assertEquals(List.of(READY), spoken());

        bike.pcbState = 3;
        // Gentle riding mode is pcbState 3; the text is spoken once the dashboard sample carries
        // it.
        dashboard(d -> d.pcbState == 3);
        assertEquals(List.of(READY, "The bike is in gentle riding mode."), spoken());
    }

    @Test
    public void lostLinkSpeaksComeBackHintManualStopDoesNot() {
        startService();
        engineReady(TextToSpeech.SUCCESS, Locale.US);
        bike.dropConnection();
        TestSupport.waitFor("link lost", () -> !service.ready);
        TestSupport.idle();
        // Losing the link without a manual stop speaks the come-back hint after the ready text.
        assertEquals(List.of(READY, HINT), spoken());

        // The service links up again by itself; the rider then disconnects by hand.
        TestSupport.waitFor("bike ready again", () -> service.ready);
        // Only the cooldown map is cleared; the shadow's spoken list keeps READY and HINT as its
        // first two entries.
        AlarmSpeaker.spokenAt.clear();
        service.onStartCommand(new Intent("com.du.dtc.bike.STOP_SERVICE"), 0, 2);
        TestSupport.idle();
        // Skipping those two entries leaves what was spoken after the link returned and after the
        // stop.
        List<String> afterStop = spoken().subList(2, spoken().size());
        assertTrue(afterStop.contains("Disconnected from the bike."));
        assertFalse(afterStop.contains(HINT));
    }

    @Test
    public void switchesChooseWhatIsSpoken() {
        // Speak actions off: the ready status stays silent, the alarm is spoken.
        BikeHelper.backgroundScanEnabled = false;
        startService();
        engineReady(TextToSpeech.SUCCESS, Locale.US);
        // 125 °C in a dashboard sample raises the motor-hot alarm, spoken in full with the
        // temperature.
        bike.motorTemp = 125;
        dashboard(d -> d.tempMotor == 125);
        assertEquals(List.of(MOTOR_HOT), spoken());

        // Speak alarms off, actions on: the status is spoken, the alarm is not.
        BikeHelper.debugLogging = false;
        BikeHelper.backgroundScanEnabled = true;
        // The cooldown is cleared, so cooldown is not why the second motor alarm stays silent.
        AlarmSpeaker.spokenAt.clear();
        // The motor drops to 90 with the mode change, then returns to 125 in a separate sample,
        // giving a fresh alarm.
        bike.motorTemp = 90;
        bike.pcbState = 3;
        dashboard(d -> d.pcbState == 3);
        bike.motorTemp = 125;
        dashboard(d -> d.tempMotor == 125);
        assertEquals(List.of(MOTOR_HOT, "The bike is in gentle riding mode."), spoken());
    }

    @Test
    public void alertCooldownOutlivesServiceRestart() {
        // The last service run spoke the alert five minutes ago; another entry is 31 days old.
        long now = System.currentTimeMillis();
        // Keys in BikeTTSLogPrefs are the text's hashCode as a long, in decimal, mapped to the
        // time it was last spoken.
        String stale = String.valueOf((long) "old text".hashCode());
        // 31 days is 2,678,400,000 ms, above Integer.MAX_VALUE, so the L on the day constant keeps
        // the product from overflowing.
        TestSupport.app().getSharedPreferences("BikeTTSLogPrefs", Context.MODE_PRIVATE).edit()
                .putLong(String.valueOf((long) MOTOR_HOT.hashCode()), now - 5 * 60_000L)
                .putLong(stale, now - 31 * 86_400_000L)
                .commit();
        startService();
        engineReady(TextToSpeech.SUCCESS, Locale.US);
        // Entries older than the cooldown horizon are removed from the prefs when the engine
        // starts.
        assertFalse(TestSupport.app().getSharedPreferences("BikeTTSLogPrefs", Context.MODE_PRIVATE).contains(stale));

        // Within its 10 minutes the motor alert is notified but not spoken; another alert is spoken.
        bike.motorTemp = 125;
        dashboard(d -> d.tempMotor == 125);
        // The alert still posts its notification; only the speech is held back by the cooldown.
        assertEquals(1, TestSupport.bikeAlerts().size());
        assertEquals(List.of(READY), spoken());
        bike.current = 3.0;
        // Charging at 3 A with all four NTC readings at 50 °C gives the hot-while-charging alarm,
        // which has its own cooldown key.
        bike.ntcs = new double[]{50, 50, 50, 50};
        TestSupport.settleBle();
        bike.notifyChanged(BLEConstants.batteryDataCharUuid);
        TestSupport.waitFor("battery sample", () -> BikeBackgroundService.bikeData.tempBms == 50);
        TestSupport.idle();
        assertEquals(List.of(READY, "Warning! The battery is hot while charging. Unplug the charger. Battery temperature is 50 degrees C"), spoken());
    }

    @Test
    public void quietHoursSilenceAlertsAndSpeechButNotScreenHints() {
        // Minutes since midnight; the window runs from an hour before to an hour after, and may
        // cross midnight (see quietHourWindows).
        int nowMinutes = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60 + Calendar.getInstance().get(Calendar.MINUTE);
        BikeHelper.quietStartMinutes = nowMinutes - 60;
        BikeHelper.quietEndMinutes = nowMinutes + 60;
        startService();
        engineReady(TextToSpeech.SUCCESS, Locale.US);

        bike.motorTemp = 125;
        dashboard(d -> d.tempMotor == 125);
        assertEquals(List.of(), spoken());
        Notification alert = TestSupport.bikeAlerts().get(0);
        // In quiet hours the alert goes to the silent channel and carries no sound.
        assertEquals("BikeAlertSilentChannel", alert.getChannelId());
        assertNull(alert.sound);

        // The hint of the pairing screen is spoken at any hour.
        Robolectric.buildActivity(AuthActivity.class).setup();
        TestSupport.idle();
        assertEquals(1, spoken().size());
    }

    @Test
    public void quietHourWindows() {
        Calendar now = Calendar.getInstance();
        int m = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // Minutes out of the day's range are taken modulo a day.
        BikeHelper.quietStartMinutes = m - 1440 - 30;
        BikeHelper.quietEndMinutes = m + 1440 + 30;
        assertTrue(BikeHelper.isQuietHours());
        // The start minute is inside, the end minute outside; equal ends mean no quiet hours.
        BikeHelper.quietStartMinutes = m + 1;
        // Start m + 1 and end m wrap past midnight and exclude m itself, as the end is outside.
        BikeHelper.quietEndMinutes = m;
        assertFalse(BikeHelper.isQuietHours());
        BikeHelper.quietStartMinutes = m;
        BikeHelper.quietEndMinutes = m + 1;
        assertTrue(BikeHelper.isQuietHours());
        BikeHelper.quietStartMinutes = 300;
        // 1740 reduces to 300, equal to the start, so there are no quiet hours.
        BikeHelper.quietEndMinutes = 300 + 1440;
        assertFalse(BikeHelper.isQuietHours());

        // formatMinutes also reduces modulo a day: -30 gives 1410 (23:30), 1505 gives 65 (01:05),
        // 1200 stays 20:00.
        assertEquals("23:30", BikeHelper.formatMinutes(-30));
        assertEquals("01:05", BikeHelper.formatMinutes(1505));
        assertEquals("20:00", BikeHelper.formatMinutes(1200));
    }

    @Test
    public void engineLanguageAndFailures() {
        // Language data missing: nothing is spoken.
        startService();
        // Only German data is available while the app wants English, so the engine is left silent.
        engineReady(TextToSpeech.SUCCESS, Locale.GERMAN);
        assertEquals(List.of(), spoken());
        // Engine failed to start: nothing is spoken.
        shadowOf(AlarmSpeaker.instance.textToSpeech).getOnInitListener().onInit(TextToSpeech.ERROR);
        TestSupport.idle();
        assertEquals(List.of(), spoken());
        // The app in Vietnamese speaks with the Vietnamese voice; the waiting text is spoken then.
        TestSupport.app().getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE).edit().putString("app_language", "vi").commit();
        // With the app set to Vietnamese and vi-VN data now available, the second successful start
        // picks that voice.
        engineReady(TextToSpeech.SUCCESS, new Locale("vi", "VN"));
        assertEquals(new Locale("vi", "VN"), shadowOf(AlarmSpeaker.instance.textToSpeech).getCurrentLanguage());
        // The ready text held while the engine could not speak is spoken now.
        assertEquals(List.of(READY), spoken());
    }

    @Test
    public void speechRaisesMusicVolumeToTheTtsRatioThenRestoresIt() {
        AudioManager audio = (AudioManager) TestSupport.app().getSystemService(Context.AUDIO_SERVICE);
        // Music volume starts at 3 so the raise and the restore can both be seen.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        BikeHelper.fontScaleThreshold = 0.6f;
        startService();

        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        shadowOf(AlarmSpeaker.instance.textToSpeech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // On engine start the volume becomes round(max * 0.6); for example a max of 15 gives
        // round(9.0) = 9.
        assertEquals(Math.round(max * 0.6f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        TestSupport.idle();
        assertEquals(List.of(READY), spoken());
        // After speaking the volume goes back to the 3 it had before.
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void blinkingTurnSignalBeepsTheChosenSoundOncePerSecond() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The listener collects the shadow of every MediaPlayer the service creates, in order.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        DataSource beep = DataSource.toDataSource("android.resource://com.du.dtc.bike/" + R.raw.beep2);
        DataSource ding = DataSource.toDataSource("android.resource://com.du.dtc.bike/" + R.raw.ding);
        // The shadow MediaPlayer needs media info for each data source it may play; both sounds
        // are given 60 s.
        ShadowMediaPlayer.addMediaInfo(beep, new ShadowMediaPlayer.MediaInfo(60_000, 0));
        ShadowMediaPlayer.addMediaInfo(ding, new ShadowMediaPlayer.MediaInfo(60_000, 0));
        startService();

        bike.turnLeft = true;
        config(0.1);
        config(0.2);
        // Two config samples in the same second with the left signal on create one player: one
        // beep per second.
        assertEquals(1, players.size());
        assertEquals(beep, players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        // A second later: nothing with the signal sound off, nothing without a blinker, else the chosen sound.
        service.sessionManager.lastBeepTime -= 1000L;
        BikeHelper.pendingWarning = false;
        config(0.3);
        BikeHelper.pendingWarning = true;
        bike.turnLeft = false;
        config(0.4);
        // Still one player: neither the signal sound off nor no blinker started a beep.
        assertEquals(1, players.size());
        BikeHelper.beepSoundRes = R.raw.ding;
        bike.turnRight = true;
        config(0.5);
        assertEquals(2, players.size());
        // With the ding sound chosen and the right blinker on, the new player uses ding.
        assertEquals(ding, players.get(1).getDataSource());
    }

    private void startService() {
        service = Robolectric.buildService(BikeBackgroundService.class, new Intent()).create().startCommand(0, 1).get();
        // Waits for the link; the engine has not reported its start yet, so nothing is spoken
        // here.
        TestSupport.waitFor("bike ready", () -> service.ready);
    }

    /** The TTS engine reports its start, with the language data it has. */
    private static void engineReady(int status, Locale available) {
        // Registering a language marks its data as present for the shadow engine before it reports
        // its start.
        ShadowTextToSpeech.addLanguageAvailability(available);
        shadowOf(AlarmSpeaker.instance.textToSpeech).getOnInitListener().onInit(status);
        TestSupport.idle();
    }

    private static List<String> spoken() {
        // The spoken list belongs to the engine instance and is not emptied by clearing spokenAt.
        return shadowOf(AlarmSpeaker.instance.textToSpeech).getSpokenTextList();
    }

    private void dashboard(Predicate<BikeData> arrived) {
        // settleBle comes before the notification so the bike's change is delivered on a quiet
        // link.
        TestSupport.settleBle();
        bike.notifyChanged(BLEConstants.dashboardDataCharUuid);
        TestSupport.waitFor("dashboard sample", () -> arrived.test(BikeBackgroundService.bikeData));
        // Idling after the sample lets the speech it queued reach the engine.
        TestSupport.idle();
    }

    /** The bike sends its config (turn signals...); the throttle value marks the sample. */
    private void config(double throttle) {
        // Each call uses a new throttle value, so the wait matches this sample and not an earlier
        // one.
        bike.throttle = throttle;
        TestSupport.settleBle();
        bike.notifyChanged(BLEConstants.bikeConfigCharUuid);
        TestSupport.waitFor("config sample", () -> BikeBackgroundService.bikeData.throttle == throttle);
        TestSupport.idle();
    }
}
