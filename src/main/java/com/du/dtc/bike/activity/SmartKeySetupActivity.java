/*
 * Runs a five-page smart-key setup wizard, showing at most one page at a time through showStep and
 * keeping the page index in currentStep. onCreate looks up every page and button once. It wires
 * their clicks to showStep, startOnSampling or startOffSampling, then opens the intro page. The
 * two measurement pages post CountdownRunnable and RssiSampleRunnable objects to one main-thread
 * handler. Each is built with this activity and a mode of 0 for the remote-on page or 1 for the
 * remote-off page. cancelCallbacks is the one place that removes those posts, and every page
 * change, new measurement, back press and destroy calls it first, so work started on one page
 * never keeps running on another.
 */
package com.du.dtc.bike.activity;

import app.core.BikeHelper;
import app.core.BaseActivity;
import app.core.CountdownRunnable;
import app.core.EdgeToEdgeHelper;
import app.core.RssiSampleRunnable;
import app.core.SettingsClickListener;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.du.dtc.bike.BikeBackgroundService;
import com.du.dtc.bike.R;
import com.du.dtc.bike.ble.BikeData;

import java.util.ArrayList;

public class SmartKeySetupActivity extends BaseActivity {

    // Step 0→Intro, 1→Remote ON RSSI wizard, 2→Remote OFF RSSI wizard, 3→Sensitivity picker, 4→Complete
    public int currentStep = STEP_INTRO;
    /**
     * Pages 1 to 4 are referred to by bare numbers in showStep, onBackPressed and the click
     * handlers, so those numbers must keep the order given in the comment above.
     */
    public static final int STEP_INTRO = 0;

    public View pageIntro, pageSampleOn, pageSampleOff, pageSensitivity, pageComplete;
    public Button backButtonOn, confirmButtonOn, remeasureButtonOn, nextButtonOn, cancelButton;
    public Button backButtonOff, confirmButtonOff, remeasureButtonOff;

    public TextView countdownTextOn, statusTextOn;
    public ProgressBar progressOn;
    public ProgressBar progressOff;
    public TextView countdownTextOff;

    /**
     * Kept so cancelCallbacks can remove them from the handler; each is set to null after removal,
     * so a null field means there is nothing to remove.
     */
    public RssiSampleRunnable sampleOnRunnable;
    public CountdownRunnable countdownOnRunnable;

    /**
     * Bound to the main looper, so every posted runnable runs on the UI thread and may update the
     * wizard's views directly.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Shared by both measurement pages and cleared at the start of every run, so starting the off
     * measurement discards any samples left from the on measurement.
     */
    public final ArrayList<Integer> samples = new ArrayList<>();

    public TextView rssiTextOn, rssiTextOff;
    public TextView warningTextOff, statusTextOff;
    public Button nextButtonOff;
    public RssiSampleRunnable sampleOffRunnable;
    public CountdownRunnable countdownOffRunnable;
    /**
     * Starting values only; this class declares them but never assigns them. The -100 here is also
     * what currentRssi returns when no bike data exists.
     */
    public int measuredOnRssi = -60;
    public int measuredOffRssi = -100;
    /**
     * Wires the whole wizard once per activity instance and ends on the intro page, so no runnable
     * is posted until page 1 is first shown.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        EdgeToEdgeHelper.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smartkey_setup);

        EdgeToEdgeHelper.applyInsets(findViewById(R.id.main));

        // The guest check runs after the layout is set but before any lookups; its return skips
        // all wiring and showStep, and onDestroy still works then because cancelCallbacks skips
        // null runnables.
        if (BikeHelper.isBorrowedGuest(this)) {
            Toast.makeText(this, getString(R.string.smartkey_err_borrowed_bike), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Wizard pages
        pageIntro     = findViewById(R.id.page_intro);
        pageSampleOn  = findViewById(R.id.page_sample_on);
        pageSampleOff = findViewById(R.id.page_sample_off);
        pageSensitivity = findViewById(R.id.page_sensitivity);
        pageComplete    = findViewById(R.id.page_complete);

        // Removes pending handler posts before finishing, so no countdown or sample run is left
        // queued.
        cancelButton = findViewById(R.id.btn_cancel_setup);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(v -> {
                cancelCallbacks();
                finish();
            });
        }
        // Intro page
        Button btnIntroNext = pageIntro.findViewById(R.id.btn_intro_next);
        if (btnIntroNext != null) {
            btnIntroNext.setOnClickListener(v -> showStep(1));
        }
        // Sample Page 1 (REMOTE ON)
        rssiTextOn = pageSampleOn .findViewById(R.id.tv_rssi_realtime_on);
        countdownTextOn         = pageSampleOn .findViewById(R.id.tv_countdown_on);
        statusTextOn            = pageSampleOn .findViewById(R.id.tv_status_on);
        progressOn              = pageSampleOn .findViewById(R.id.progress_on);
        confirmButtonOn         = pageSampleOn .findViewById(R.id.btn_confirm_on);
        backButtonOn            = pageSampleOn .findViewById(R.id.btn_back_on);
        remeasureButtonOn       = pageSampleOn .findViewById(R.id.btn_re_measure_on);
        nextButtonOn            = pageSampleOn .findViewById(R.id.btn_next_on);
        // Confirm and re-measure share startOnSampling, which clears earlier samples, so a
        // re-measure always starts from an empty list.
        if (backButtonOn != null) backButtonOn.setOnClickListener(v -> showStep(0));
        if (confirmButtonOn != null) confirmButtonOn.setOnClickListener(v -> startOnSampling());
        if (remeasureButtonOn != null) remeasureButtonOn.setOnClickListener(v -> startOnSampling());
        if (nextButtonOn    != null) nextButtonOn   .setOnClickListener(v -> showStep(2));
        // Sample Page 2 (REMOTE OFF)
        rssiTextOff = pageSampleOff .findViewById(R.id.tv_rssi_realtime_off);
        warningTextOff          = pageSampleOff .findViewById(R.id.tv_warning_off);
        statusTextOff           = pageSampleOff .findViewById(R.id.tv_status_off);
        confirmButtonOff        = pageSampleOff .findViewById(R.id.btn_confirm_off);
        backButtonOff           = pageSampleOff .findViewById(R.id.btn_back_off);
        remeasureButtonOff      = pageSampleOff .findViewById(R.id.btn_re_measure_off);
        nextButtonOff           = pageSampleOff .findViewById(R.id.btn_next_off);
        progressOff             = pageSampleOff .findViewById(R.id.progress_off);
        countdownTextOff        = pageSampleOff .findViewById(R.id.tv_countdown_off);
        // showStep cancels again and then posts a fresh mode-0 countdown, so going back resets the
        // on page to its state before any measurement.
        if (backButtonOff != null) {
            backButtonOff.setOnClickListener(v -> {
                cancelCallbacks();
                showStep(1);
            });
        }
        if (confirmButtonOff     != null) confirmButtonOff    .setOnClickListener(v -> startOffSampling());
        if (remeasureButtonOff   != null) remeasureButtonOff  .setOnClickListener(v -> startOffSampling());
        if (nextButtonOff        != null) nextButtonOff       .setOnClickListener(v -> showStep(3));

        RadioGroup rgSetup = pageSensitivity.findViewById(R.id.rg_setup_sensitivity);
        Button btnNext = pageSensitivity.findViewById(R.id.btn_next_sens);

        Button btnBackSens = pageSensitivity.findViewById(R.id.btn_back_sens);
        if (btnBackSens != null) {
            btnBackSens.setOnClickListener(v -> showStep(2)); // Back to OFF measurement
        }

        // Preselects a sensitivity from the static BikeHelper.retryCounter: 2 picks ultra, 1 picks
        // high, and any other value, such as 0 or 3, picks normal.
        if (rgSetup != null) {
            if (BikeHelper.retryCounter == 2) {
                rgSetup.check(R.id.rb_sens_ultra);
            } else if (BikeHelper.retryCounter == 1) {
                rgSetup.check(R.id.rb_sens_high);
            } else {
                rgSetup.check(R.id.rb_sens_normal);
            }
        }

        if (btnNext != null) {
            btnNext.setOnClickListener(new SettingsClickListener(this, rgSetup, 3));
        }
        // Complete Page
        Button btnFinish = pageComplete.findViewById(R.id.btn_finish);
        // Nothing is pending on the complete page, because showStep(4) already cancelled every
        // runnable.
        if (btnFinish != null) btnFinish.setOnClickListener(v -> finish());
        showStep(STEP_INTRO);
    }

    // Step controller
    public final void showStep(int step) {
        // Cancelling first means that leaving a measurement page mid-run stops its sampling and
        // countdown before the next page appears.
        cancelCallbacks();
        pageIntro       .setVisibility(View.GONE);
        pageSampleOn    .setVisibility(View.GONE);
        pageSampleOff   .setVisibility(View.GONE);
        pageSensitivity .setVisibility(View.GONE);
        pageComplete    .setVisibility(View.GONE);
        // A step outside 0 to 4 is still stored but matches no case, which leaves every page
        // hidden.
        currentStep = step;
        if (cancelButton != null) {
            // Hide the cancel button while on the Complete screen
            cancelButton.setVisibility(step == 4 ? View.GONE : View.VISIBLE);
        }
        switch (step) {
            case STEP_INTRO:
                pageIntro.setVisibility(View.VISIBLE);
                break;
            // Every visit resets this page: only back and confirm show, and the status is emptied.
            // A result from an earlier visit is therefore cleared and must be measured again.
            case 1:
                pageSampleOn.setVisibility(View.VISIBLE);
                cancelCallbacks();
                backButtonOn.setVisibility(View.VISIBLE);
                confirmButtonOn.setVisibility(View.VISIBLE);
                confirmButtonOn.setEnabled(true);
                remeasureButtonOn.setVisibility(View.GONE);
                nextButtonOn.setVisibility(View.GONE);
                progressOn.setVisibility(View.GONE);
                countdownTextOn.setVisibility(View.GONE);

                statusTextOn.setText("");
                statusTextOn.setTextColor(getResources().getColor(R.color.text_muted));

                countdownOnRunnable = new CountdownRunnable(this, 0);
                handler.post(countdownOnRunnable);
                break;
            case 2:
                pageSampleOff.setVisibility(View.VISIBLE);
                cancelCallbacks();
                // Unlike progressOff and countdownTextOff, these off-page views are used without
                // null checks, so the layout must contain them.
                backButtonOff.setVisibility(View.VISIBLE);
                confirmButtonOff.setVisibility(View.VISIBLE);
                confirmButtonOff.setEnabled(true);
                remeasureButtonOff.setVisibility(View.GONE);
                nextButtonOff.setVisibility(View.GONE);
                if (progressOff != null) progressOff.setVisibility(View.GONE);
                if (countdownTextOff != null) countdownTextOff.setVisibility(View.GONE);
                warningTextOff.setVisibility(View.GONE);

                statusTextOff.setText("");
                statusTextOff.setTextColor(getResources().getColor(R.color.text_muted));

                // Mode 1 marks the off page, mirroring mode 0 on the on page; both countdowns
                // share the same field-and-cancel pattern.
                countdownOffRunnable = new CountdownRunnable(this, 1);
                handler.post(countdownOffRunnable);
                break;
            case 3:
                pageSensitivity.setVisibility(View.VISIBLE);
                break;
            case 4:
                pageComplete.setVisibility(View.VISIBLE);
                break;
        }
    }


    // RSSI sampling (20 samples)

    public final void startOnSampling() {
        // Cancelling first stops this page's countdown and any earlier sampling run, so two sample
        // runnables are never queued at once.
        cancelCallbacks();
        samples.clear();

        backButtonOn.setVisibility(View.GONE); // Hide navigation while sampling
        confirmButtonOn.setVisibility(View.GONE);
        remeasureButtonOn.setVisibility(View.GONE);
        nextButtonOn.setVisibility(View.GONE);

        progressOn.setVisibility(View.VISIBLE);
        countdownTextOn.setVisibility(View.VISIBLE);
        statusTextOn.setText(getString(R.string.smartkey_measuring_rssi));
        statusTextOn.setTextColor(getResources().getColor(R.color.text_muted));

        // A one-element array gives the runnable a counter it can change in place. Each run makes
        // a new array starting at 0, so a cancelled run's count never carries into the next.
        final int[] count = {0};
        if (progressOn != null) {
            // The bar runs from 0 to 20, one step per sample of the 20-sample measurement.
            progressOn.setMax(20);
            progressOn.setProgress(0);
        }
        sampleOnRunnable = new RssiSampleRunnable(this, count, 0);
        handler.post(sampleOnRunnable);
    }

    public final void startOffSampling() {
        cancelCallbacks();
        samples.clear();
        // Same preparation as the on page, plus hiding the warning, so a warning from the previous
        // off run does not stay on screen.
        backButtonOff.setVisibility(View.GONE);
        confirmButtonOff.setVisibility(View.GONE);
        remeasureButtonOff.setVisibility(View.GONE);
        nextButtonOff.setVisibility(View.GONE);
        warningTextOff.setVisibility(View.GONE);

        if (progressOff != null) {
            progressOff.setVisibility(View.VISIBLE);
            // Progress is reset before setMax(20) runs, which is harmless because 0 lies inside
            // any range.
            progressOff.setProgress(0);
        }
        if (countdownTextOff != null) countdownTextOff.setVisibility(View.VISIBLE);
        statusTextOff.setText(getString(R.string.smartkey_measuring_rssi));
        statusTextOff.setTextColor(getResources().getColor(R.color.text_muted));

        final int[] count = {0};
        if (progressOff != null) progressOff.setMax(20);
        sampleOffRunnable = new RssiSampleRunnable(this, count, 1);
        handler.post(sampleOffRunnable);
    }

    /**
     * Fields that are already null are skipped, so calling this repeatedly, or before any page was
     * shown, does nothing.
     */
    public final void cancelCallbacks() {
        if (sampleOnRunnable != null) { handler.removeCallbacks(sampleOnRunnable); sampleOnRunnable = null; }
        if (countdownOnRunnable != null) { handler.removeCallbacks(countdownOnRunnable); countdownOnRunnable = null; }
        if (sampleOffRunnable != null) { handler.removeCallbacks(sampleOffRunnable); sampleOffRunnable = null; }
        if (countdownOffRunnable != null) { handler.removeCallbacks(countdownOffRunnable); countdownOffRunnable = null; }
    }

    /**
     * Back moves one page down. From the off page (2) it calls showStep(1), which restarts the on
     * page. Only on the intro page does it close the activity, after cancelling pending posts.
     */
    @Override
    public final void onBackPressed() {
        if (currentStep > STEP_INTRO) {
            showStep(currentStep - 1);
        } else {
            cancelCallbacks();
            finish();
        }
    }

    /**
     * Cancels after super.onDestroy, so no queued sample or countdown runs against the destroyed
     * activity.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        cancelCallbacks();
    }


    /**
     * Reads the rssi field of the service's static bikeData, falling back to -100 while no data
     * exists yet.
     */
    public static int currentRssi(SmartKeySetupActivity activity) {
        BikeData bd = BikeBackgroundService.bikeData;
        return bd != null ? bd.rssi : -100;
    }
}
