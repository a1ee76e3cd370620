/*
 * Drives the smart-key setup wizard through its pages: intro, on-threshold sampling, off-threshold
 * sampling, sensitivity and completion. In most tests a saved bike is connected by starting
 * BikeBackgroundService by hand, and the test bike's RSSI is changed. The helper then waits until
 * the service's shared bikeData shows the new value, because the wizard samples that value on the
 * main looper. Advancing the looper 10 s yields a full measurement, and the tests check the status
 * text, the stored thresholds and the BikeHelper statics that result.
 */
package com.du.dtc.bike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** V2: SmartKeySetupActivity, the five-step wizard measuring the remote's signal. */
@RunWith(RobolectricTestRunner.class)
public class SmartKeySetupTest {

    @After
    public void tearDown() {
        // Runs after every test so the service link, preferences and BikeHelper statics start
        // fresh for the next test.
        TestSupport.reset();
    }

    /** The service keeps the link to the saved bike and follows its signal strength. */
    private static StandInBike bikeFollowedByTheService() {
        StandInBike bike = TestSupport.bikeInRange();
        // The bike is saved with type "CONTROL_V2". Starting the service by hand is needed because
        // Robolectric does not run services on its own.
        TestSupport.saveBike(bike, "CONTROL_V2");
        Robolectric.buildService(BikeBackgroundService.class).create().startCommand(0, 1);
        TestSupport.waitFor("bike ready", () -> BleManager.getInstance().stateLive.getValue() == ConnectionState.READY);
        return bike;
    }

    private static void signal(StandInBike bike, int rssi) {
        bike.rssi = rssi;
        // Waits for the service to copy the new RSSI into bikeData. Sampling before then would
        // read the old value.
        TestSupport.waitFor("rssi " + rssi, () -> BikeBackgroundService.bikeData.rssi == rssi);
    }

    /** 20 samples, one every 500 ms. */
    private static void measure() {
        // 10 s at one sample per 500 ms gives the 20 samples the progress bar is expected to show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    private static SharedPreferences appPrefs() {
        return TestSupport.app().getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE);
    }

    @Test
    public void wizardMeasuresBothThresholdsAndSavesTheSmartKey() {
        StandInBike bike = bikeFollowedByTheService();
        SmartKeySetupActivity activity = Robolectric.buildActivity(SmartKeySetupActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.pageIntro.getVisibility());

        activity.findViewById(R.id.btn_intro_next).performClick();
        signal(bike, -55);
        activity.confirmButtonOn.performClick();
        measure();
        // After a full run at -55 dBm, the on page reports -55 as its threshold.
        assertEquals("Ngưỡng mở: -55 dBm", activity.statusTextOn.getText().toString());
        assertEquals(20, activity.progressOn.getProgress());

        activity.nextButtonOn.performClick();
        signal(bike, -85);
        activity.confirmButtonOff.performClick();
        measure();
        assertEquals("Ngưỡng tắt: -85 dBm", activity.statusTextOff.getText().toString());

        activity.nextButtonOff.performClick();
        assertEquals(View.VISIBLE, activity.pageSensitivity.getVisibility());
        // The high sensitivity option is expected to store 1 and set BikeHelper.retryCounter to 1.
        activity.findViewById(R.id.rb_sens_high).performClick();
        activity.findViewById(R.id.btn_next_sens).performClick();
        assertEquals(View.VISIBLE, activity.pageComplete.getVisibility());

        // Reaching the completion page has already stored both thresholds and turned on auto on
        // and auto off. The finish button only closes the screen.
        assertEquals(-55, appPrefs().getInt("rssi_on_threshold", 0));
        assertEquals(-85, appPrefs().getInt("rssi_off_threshold", 0));
        assertTrue(appPrefs().getBoolean("auto_on_enabled", false) && appPrefs().getBoolean("auto_off_enabled", false));
        SharedPreferences freq = TestSupport.app().getSharedPreferences("BikeFreqPrefs", Context.MODE_PRIVATE);
        assertEquals(1, freq.getInt("smartKeySensitivity", -1));
        assertEquals(1, BikeHelper.retryCounter);
        activity.findViewById(R.id.btn_finish).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offReadingMustBeWeakerThanTheOnReading() {
        StandInBike bike = bikeFollowedByTheService();
        SmartKeySetupActivity activity = Robolectric.buildActivity(SmartKeySetupActivity.class).setup().get();
        // showStep jumps straight to the on-sampling page, skipping the intro.
        activity.showStep(1);
        signal(bike, -60);
        activity.confirmButtonOn.performClick();
        measure();
        activity.nextButtonOn.performClick();

        // -58 dBm is stronger than the -60 dBm on reading, so the off reading is refused: a
        // warning and a remeasure button appear instead of next.
        signal(bike, -58);   // the rider did not walk away
        activity.confirmButtonOff.performClick();
        measure();
        assertEquals(View.VISIBLE, activity.warningTextOff.getVisibility());
        assertEquals(View.GONE, activity.nextButtonOff.getVisibility());
        assertEquals(View.VISIBLE, activity.remeasureButtonOff.getVisibility());
        // The on threshold stays stored, while the off threshold is not written at all.
        assertEquals(-60, appPrefs().getInt("rssi_on_threshold", 0));
        assertFalse("the off threshold is not saved", appPrefs().contains("rssi_off_threshold"));
        // BikeHelper.weakRssiThreshold is expected to stay at -80 after the refused reading.
        assertEquals(-80, BikeHelper.weakRssiThreshold);

        // -90 dBm is weaker than -60, so the remeasure is accepted and stored.
        signal(bike, -90);
        activity.remeasureButtonOff.performClick();
        measure();
        assertEquals(View.VISIBLE, activity.nextButtonOff.getVisibility());
        assertEquals(-90, appPrefs().getInt("rssi_off_threshold", 0));
    }

    @Test
    public void backStepsThroughThePagesAndStopsSampling() {
        SmartKeySetupActivity activity = Robolectric.buildActivity(SmartKeySetupActivity.class).setup().get();
        // No bike is connected here; the test only counts how many samples the off page collects.
        activity.showStep(2);
        activity.confirmButtonOff.performClick();
        // Two seconds of sampling, then the count is taken before going back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        int samples = activity.samples.size();

        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.pageSampleOn.getVisibility());
        assertEquals(View.GONE, activity.pageSampleOff.getVisibility());
        measure();
        // Ten more seconds add no samples, so leaving the page must cancel its sampling.
        assertEquals("sampling stopped with the page", samples, activity.samples.size());

        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.pageIntro.getVisibility());
        activity.onBackPressed();
        // Back from the intro page closes the wizard.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void borrowedBikeGuestCannotSetUpTheSmartKey() {
        // With a borrowed bike the wizard closes at once during setup, shows the borrowed-bike
        // error and stores no threshold.
        BmsAndCardTest.borrow(TestSupport.bikeInRange());
        SmartKeySetupActivity activity = Robolectric.buildActivity(SmartKeySetupActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.smartkey_err_borrowed_bike), ShadowToast.getTextOfLatestToast());
        assertFalse(appPrefs().contains("rssi_on_threshold"));
    }
}
