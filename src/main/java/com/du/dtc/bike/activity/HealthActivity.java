/*
 * Shows live battery-cell and throttle sensor readings from the shared
 * BikeBackgroundService.bikeData, and a battery health report. onCreate binds the views and fills
 * in the live readings, then starts a background TaskRunner. It then either redraws the static
 * cachedReport or, when bike data exists, starts an analysis from BikeHelper.lastSeenTimestamp,
 * asking for a start date if that timestamp is 0. runAnalysis blocks overlapping runs with
 * analysisRunning and hands the work to HealthAnalysisTask on its own thread, while showReport
 * rebuilds adviceContainer entirely from code. A receiver for the DATA_UPDATED broadcast is
 * registered only between onStart and onStop.
 */
package com.du.dtc.bike.activity;

import app.core.ActionReceiver;
import app.core.ActivityClickListener;
import app.core.ActivityRef;
import app.core.BaseActivity;
import app.core.BikeHelper;
import app.core.CompatUtils;
import app.core.DatePickedListener;
import app.core.EdgeToEdgeHelper;
import app.core.HealthAnalysisTask;
import app.core.HealthReportStore;
import app.core.TaskRunner;
import app.core.TripData;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.du.dtc.bike.BikeBackgroundService;
import com.du.dtc.bike.R;
import com.du.dtc.bike.ble.BikeData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Shows live battery and throttle readings from BikeBackgroundService.bikeData, plus a report built by
 * HealthAnalysisTask and drawn entirely in code into adviceContainer.
 */
public class HealthActivity extends BaseActivity {

    /**
     * Static, so it outlives a single activity instance within the process; when non-null,
     * onCreate redraws it instead of starting a new analysis.
     */
    public static TripData cachedReport = null; // 分析結果
    public TextView adc1Text, adc2Text, throttleText, throttleWarning, cyclesText, absAhText, cellDiffText, batteryWarningText;
    public TextView maxSpeedText, maxDischargeText, maxChargeText;
    public LinearLayout analysisProgressLayout, adviceContainer;
    public TextView analysisStatusText;
    public ProgressBar analysisProgressBar;
    public ImageButton refreshButton; // 重新整理按鈕

    /**
     * Set true by runAnalysis before it starts its thread; while it is true, further runAnalysis
     * calls return at once without starting another task.
     */
    public boolean analysisRunning = false;
    /**
     * Built once per activity; onStart registers it and onStop unregisters it, so it is registered
     * only while the screen is started.
     */
    public final ActionReceiver dataReceiver = new ActionReceiver(7, this);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdgeHelper.enable(this);
        setContentView(R.layout.activity_health);

        // Must come after setContentView, because R.id.main is found only in the inflated layout.
        EdgeToEdgeHelper.applyInsets(findViewById(R.id.main));

        findViewById(R.id.btn_back).setOnClickListener(new ActivityClickListener(this, 1));

        adc1Text = findViewById(R.id.tv_adc1);
        adc2Text = findViewById(R.id.tv_adc2);
        throttleText = findViewById(R.id.tv_thr);
        throttleWarning = findViewById(R.id.tv_throttle_warning);
        cyclesText = findViewById(R.id.tv_cycles);
        absAhText = findViewById(R.id.tv_abs_ah);
        cellDiffText = findViewById(R.id.tv_cell_diff_health);
        batteryWarningText = findViewById(R.id.tv_battery_warning);

        maxSpeedText = findViewById(R.id.tv_max_speed);
        maxDischargeText = findViewById(R.id.tv_max_discharge);
        maxChargeText = findViewById(R.id.tv_max_charge);

        analysisProgressLayout = findViewById(R.id.layout_analysis_progress);
        adviceContainer = findViewById(R.id.layout_advice_container);
        analysisStatusText = findViewById(R.id.tv_analysis_status);
        analysisProgressBar = findViewById(R.id.progress_analysis);
        refreshButton = findViewById(R.id.btn_refresh_analysis);

        // Needs the text views bound above; if no bike data exists yet it returns early and the
        // fields keep their layout defaults.
        updateLiveStatus();

        new Thread(new TaskRunner(18,this)).start();

        refreshButton.setOnClickListener(new ActivityClickListener(this, 0));

        // 如果有暫存的分析結果
        if (cachedReport != null) {
            showReport(cachedReport);
        } else {
            // With no cached report and no bike data, nothing is analysed, and the report area
            // stays empty until something else triggers it.
            if (BikeBackgroundService.bikeData != null) {
                long lastSD = BikeHelper.lastSeenTimestamp;
                // A timestamp of 0 is treated as "none known", so the user picks a start date
                // through showDatePicker; any other value starts the analysis immediately from
                // that timestamp.
                if (lastSD == 0) {
                    showDatePicker();
                } else {
                    runAnalysis(lastSD);
                }
            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The action string must match the one the sender broadcasts, or updates are never
        // received.
        IntentFilter filterSD = new IntentFilter("com.du.dtc.bike.DATA_UPDATED");
        // From Android 13 a receiver registration can carry export flags, so that path goes
        // through CompatUtils; older versions use plain registerReceiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            CompatUtils.registerReceiverCompat(this, dataReceiver, filterSD);
        } else {
            registerReceiver(dataReceiver, filterSD);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, which always runs before onStop in the activity
        // lifecycle.
        unregisterReceiver(dataReceiver);
    }

    /**
     * 創建一個統計資訊行
     *
     * @param label 標簽
     * @param value 值
     * @param colorRes 顏色
     */
    public final void addMetricRow(String label, String value, String colorRes) {
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // setPadding takes raw pixels, so spacing varies with screen density.
        row.setPadding(0, 8, 0, 8);

        TextView tvLabel = new TextView(this);
        tvLabel.setText(label);
        tvLabel.setTextColor(getColor(R.color.text_muted));
        tvLabel.setTextSize(13);
        // A width of 0 with weight 1 makes the label fill the leftover width, which pushes the
        // value to the right edge of the row.
        LinearLayout.LayoutParams paramsL = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        tvLabel.setLayoutParams(paramsL);

        TextView tvValue = new TextView(this);
        tvValue.setText(value);
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse; callers
        // here pass "#RRGGBB" literals.
        tvValue.setTextColor(Color.parseColor(colorRes));
        tvValue.setTextSize(13);
        tvValue.setTypeface(null, android.graphics.Typeface.BOLD);

        row.addView(tvLabel);
        row.addView(tvValue);
        adviceContainer.addView(row);
    }

    /**
     * 在 LinearLayout中显示分析结果
     *
     * @param report 报告
     */
    public final void showReport(TripData report) {
        // Clears earlier content so that repeated calls replace the report rather than stacking a
        // second copy below it.
        adviceContainer.removeAllViews();

        // When the isVisible flag is true, the insufficient-data warning is placed above all other
        // rows.
        if (report.isVisible) {
            TextView tvWarning = new TextView(this);
            tvWarning.setText(getString(R.string.health_insufficient_data));
            tvWarning.setTextColor(getColor(R.color.accent_yellow));
            tvWarning.setTextSize(13);
            tvWarning.setTypeface(null, android.graphics.Typeface.BOLD);
            tvWarning.setPadding(0, 0, 0, 32);
            tvWarning.setLineSpacing(0, 1.3f);
            adviceContainer.addView(tvWarning);
        }

        // avgSpeed is shown as a percentage with one decimal, followed by speedUnit in
        // parentheses; it turns green only above 85, so 85.0 is red and 85.1 is green.
        addMetricRow(getString(R.string.health_metric_battery_health),
                String.format(Locale.getDefault(), "%.1f%% (%s)", report.avgSpeed, report.speedUnit),
                report.avgSpeed > 85f ? "#98C379" : "#FF6B6B");

        // distance colours both this row and the stress-score row; for example, 5.9 gives blue
        // here and green below, while 6.0 or more gives red in both.
        addMetricRow(getString(R.string.health_metric_user_type), report.distanceUnit, report.distance < 6f ? "#61AFEF" : "#FF6B6B");

        addMetricRow(getString(R.string.health_metric_stress_score),
                String.format(Locale.getDefault(), getString(R.string.health_metric_stress_format), report.distance),
                report.distance < 6f ? "#98C379" : "#FF6B6B");

        // temperature, humidity and pressure fill localized format strings for the cycle-life,
        // remaining-years and remaining-range rows, each with a fixed colour.
        addMetricRow(getString(R.string.health_metric_adjusted_cycle_life),
                String.format(Locale.getDefault(), getString(R.string.health_metric_cycles_format), report.temperature), "#E5C07B");

        addMetricRow(getString(R.string.health_metric_remaining_time),
                String.format(Locale.getDefault(), getString(R.string.health_metric_years_format), report.humidity), "#E5C07B");

        addMetricRow(getString(R.string.health_metric_remaining_range),
                String.format(Locale.getDefault(), getString(R.string.health_metric_km_format), report.pressure), "#61AFEF");

        // Buckets use inclusive upper bounds: 0 or below is no data (grey), 25 is very saving, 30
        // is saving, 50 is normal, 70 is heavy and 70.1 is very heavy.
        float ecoRank = report.cadence;
        String effText; String effColor;
        if (ecoRank <= 0) { effText = getString(R.string.health_efficiency_no_data); effColor = "#888EA8"; }
        else if (ecoRank <= 25) { effText = getString(R.string.health_efficiency_very_saving); effColor = "#98C379"; }
        else if (ecoRank <= 35) { effText = getString(R.string.health_efficiency_saving); effColor = "#61AFEF"; }
        else if (ecoRank <= 50) { effText = getString(R.string.health_efficiency_normal); effColor = "#E5C07B"; }
        else if (ecoRank <= 70) { effText = getString(R.string.health_efficiency_heavy); effColor = "#FF9800"; }
        else { effText = getString(R.string.health_efficiency_very_heavy); effColor = "#FF6B6B"; }
        addMetricRow(getString(R.string.health_metric_efficiency), effText, effColor);

        View dividerAdvice = new View(this);
        LinearLayout.LayoutParams paramsDivA = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
        paramsDivA.setMargins(0, 30, 0, 30);
        dividerAdvice.setLayoutParams(paramsDivA);
        dividerAdvice.setBackgroundColor(getColor(R.color.divider_color));
        adviceContainer.addView(dividerAdvice);

        TextView tvTitle = new TextView(this);
        tvTitle.setText(getString(R.string.health_expert_advice_title));
        tvTitle.setTextColor(getColor(R.color.text_main));
        tvTitle.setTextSize(14);
        tvTitle.setTypeface(null, android.graphics.Typeface.BOLD);
        tvTitle.setPadding(0, 0, 0, 16);
        adviceContainer.addView(tvTitle);

        // Each advice string becomes its own indented TextView; if the list is empty, only the
        // title appears between the two dividers.
        for (String s : (ArrayList<String>) report.points) {
            TextView tvA = new TextView(this);
            tvA.setText(s);
            tvA.setTextColor(getColor(R.color.text_sub));
            tvA.setTextSize(13);
            tvA.setPadding(16, 8, 0, 24);
            adviceContainer.addView(tvA);
        }


        View divider2 = new View(this);
        LinearLayout.LayoutParams paramsDiv2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
        paramsDiv2.setMargins(0, 40, 0, 30);
        divider2.setLayoutParams(paramsDiv2);
        divider2.setBackgroundColor(getColor(R.color.divider_color));
        adviceContainer.addView(divider2);

        TextView tvDisclaimerTitle = new TextView(this);
        tvDisclaimerTitle.setText(getString(R.string.health_disclaimer_title));
        tvDisclaimerTitle.setTextColor(getColor(R.color.accent_yellow));
        tvDisclaimerTitle.setTextSize(13);
        tvDisclaimerTitle.setTypeface(null, android.graphics.Typeface.BOLD);
        tvDisclaimerTitle.setPadding(0, 0, 0, 12);
        adviceContainer.addView(tvDisclaimerTitle);

        TextView tvDisclaimerContent = new TextView(this);
        tvDisclaimerContent.setText(getString(R.string.health_disclaimer_content));
        tvDisclaimerContent.setTextColor(getColor(R.color.text_muted));
        tvDisclaimerContent.setTextSize(12);
        tvDisclaimerContent.setPadding(0, 0, 0, 24);
        tvDisclaimerContent.setLineSpacing(0, 1.2f);
        adviceContainer.addView(tvDisclaimerContent);

        TextView tvParamTitle = new TextView(this);
        tvParamTitle.setText(getString(R.string.health_param_title));
        tvParamTitle.setTextColor(getColor(R.color.accent_cyan));
        tvParamTitle.setTextSize(13);
        tvParamTitle.setTypeface(null, android.graphics.Typeface.BOLD);
        tvParamTitle.setPadding(0, 0, 0, 12);
        adviceContainer.addView(tvParamTitle);

        // These numbers are literals passed as format arguments to the string resources; they are
        // not read from report.
        String s1 = getString(R.string.health_param_capacity_s1_s2_quantum, 87, 250);
        String s2 = getString(R.string.health_param_capacity_s3_weaver, 58, 180);
        String s3 = getString(R.string.health_param_lfp_base_cycle, 4000);
        String s4 = getString(R.string.health_param_calendar_aging, 2.2f);
        String s5 = getString(R.string.health_param_max_calendar_life, 15);
        String s6 = getString(R.string.health_param_default_yearly_cycles, 150);
        // The pieces are joined with no separator, so any line breaks or spacing must come from
        // the resource strings themselves.
        String fullParamText = s1 + s2 + s3 + s4 + s5 + s6;

        TextView tvParamContent = new TextView(this);
        tvParamContent.setText(fullParamText);
        tvParamContent.setTextColor(getColor(R.color.text_muted));
        tvParamContent.setTextSize(12);
        tvParamContent.setPadding(0, 0, 0, 24);
        tvParamContent.setLineSpacing(0, 1.3f);
        adviceContainer.addView(tvParamContent);

    }


    /**
     * 開始讀取資料
     *
     * @param date 日期
     */
    public final void runAnalysis(long date) {
        if (analysisRunning) return;

        analysisRunning = true;
        // The progress layout is shown and the old report cleared while the task runs; the refresh
        // button is dimmed and disabled so it cannot be pressed meanwhile.
        analysisProgressLayout.setVisibility(View.VISIBLE);
        adviceContainer.removeAllViews();
        refreshButton.setEnabled(false);
        refreshButton.setAlpha(0.5f);

        // 1000L forces long arithmetic: 1000·60·60·24·180 = 15,552,000,000 ms, which would
        // overflow an int.
        final long halfYearAgo = System.currentTimeMillis() - 1000L * 60 * 60 * 24 * 180;

        // The current BikeBackgroundService.bikeData is handed to the task, which runs on its own thread,
        // not the main thread.
        new Thread(new HealthAnalysisTask(new HealthReportStore(), this, halfYearAgo, new ActivityRef(20, this), BikeBackgroundService.bikeData, date)).start();
    }


    /**
     * 選擇起始日
     */
    public final void showDatePicker() {
        final Calendar c = Calendar.getInstance();
        // The picker defaults to today, or to the day of the last seen timestamp when one is
        // positive.
        if (BikeHelper.lastSeenTimestamp > 0) c.setTimeInMillis(BikeHelper.lastSeenTimestamp);

        // Calendar.MONTH is zero-based, which is the form DatePickerDialog expects for its month
        // argument.
        DatePickerDialog dp = new DatePickerDialog(this,
                new DatePickedListener(this, 0),
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

        dp.setTitle(getString(R.string.health_select_date_title));
        dp.show();
    }

    // 更新供電單元資料
    public final void updateLiveStatus() {
        // Reads the static reference once, so every field below comes from the same object even if
        // the service replaces it meanwhile.
        BikeData sd = BikeBackgroundService.bikeData;
        if (sd == null) return;

        cyclesText.setText(getString(R.string.health_cycles_format, sd.cycles));
        absAhText.setText(String.format(Locale.getDefault(), "%.1f Ah", sd.absAh));
        cellDiffText.setText(String.format(Locale.getDefault(), "%.3f V", sd.cellDiff));

        // Exactly 0 shows "waiting for cell data"; for example, 0.02 is perfect, 0.08 is still a
        // slight difference (inclusive), and 0.081 counts as high.
        double diff = sd.cellDiff;
        if (diff == 0) {
            batteryWarningText.setText(getString(R.string.health_battery_waiting_cell));
            batteryWarningText.setTextColor(getColor(R.color.text_muted));
        } else if (diff < 0.03) {
            batteryWarningText.setText(getString(R.string.health_battery_perfect));
            batteryWarningText.setTextColor(getColor(R.color.accent_green));
        } else if (diff <= 0.08) {
            batteryWarningText.setText(getString(R.string.health_battery_slight_diff));
            batteryWarningText.setTextColor(getColor(R.color.accent_yellow));
        } else {
            batteryWarningText.setText(getString(R.string.health_battery_high_diff));
            batteryWarningText.setTextColor(getColor(R.color.accent_red));
        }

        adc1Text.setText(String.format(Locale.getDefault(), "ADC1: %.2f", sd.adc1));
        adc2Text.setText(String.format(Locale.getDefault(), "ADC2: %.2f", sd.adc2));

        throttleText.setText(String.format(Locale.getDefault(), "Thr: %.2f", sd.throttle));
        // The PCB-off state is checked first and overrides every throttle check below it.
        if (sd.isPCBOff()) {
            throttleWarning.setText(getString(R.string.health_throttle_off));
            throttleWarning.setTextColor(getColor(R.color.text_muted));
        } else if (sd.speed == 0.0) {
            boolean isPairMatching = Math.abs(sd.adc1 - sd.adc2) < 0.05;
            boolean isRestingVolted = Math.abs(sd.adc1 - 0.85) < 0.1;

            if (!isRestingVolted || !isPairMatching) {
                throttleWarning.setText(getString(R.string.health_throttle_warning_rest));
                throttleWarning.setTextColor(getColor(R.color.accent_red));
            } else {
                throttleWarning.setText(getString(R.string.health_throttle_normal));
                throttleWarning.setTextColor(getColor(R.color.accent_green));
            }
        } else if (sd.adc1 > 0.85 && sd.adc2 > 0.85) {
            if (Math.abs(sd.adc1 - sd.adc2) > 0.1) {
                throttleWarning.setText(getString(R.string.health_throttle_danger_phase));
                throttleWarning.setTextColor(getColor(R.color.accent_red));
            } else {
                throttleWarning.setText(getString(R.string.health_throttle_safe));
                throttleWarning.setTextColor(getColor(R.color.accent_green));
            }
        }

    }
}
