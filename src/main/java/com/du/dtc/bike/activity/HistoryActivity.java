/*
 * Shows stored history as four line charts for a time window picked either as a date with start
 * and end times or as a preset range ending now. onCreate binds the views, sets a default window
 * covering the last 90 minutes of today, styles the charts, and hands this activity, together with
 * an index, to the click, selection and view-mode listener objects. onResume calls reloadHistory,
 * which turns the chosen window into epoch milliseconds and submits a HistoryLoadTask to a single
 * background thread. The public fields (visibility flags, legend IDs, time fields, stored line
 * data, rangeMode) are the state that those helper objects share with this class. createDataSet
 * builds a styled data set with its value bounds, and fitAxesToData rescales a chart's axes to its
 * visible sets.
 */
package com.du.dtc.bike.activity;

import app.core.BaseActivity;
import app.core.BaseState;
import app.core.ChartData;
import app.core.ChartEntry;
import app.core.ChartUtils;
import app.core.DataBounds;
import app.core.EdgeToEdgeHelper;
import app.core.HistoryClickListener;
import app.core.LineChartData;
import app.core.Logger;
import app.core.PooledPoint;
import app.core.ProtectionClickListener;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.du.dtc.bike.R;
import com.github.mikephil.charting.charts.LineChart;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Fields are public, and the listener and task objects built in onCreate and reloadHistory receive
 * this activity as a constructor argument.
 */
public class HistoryActivity extends BaseActivity {

    // UI Elements
    public ProgressBar progressBar;
    public TextView recordCountText;

    // Charts
    public LineChart tempChart, powerChart, cellsChart, throttleChart;

    // Detail Labels
    public TextView tempDetailText, powerDetailText, cellsDetailText, throttleDetailText;

    // Controls
    public TextView dateText, startTimeText, endTimeText;
    public LinearLayout timeFilterContainer;

    // --- BATTERY CHANNEL VISIBILITY ---
    // 8 channels: BalReg, FET, Pin1, Pin2, Pin3, Pin4, Motor, Controller
    public final boolean[] batteryChannelVisible = new boolean[]{true, true, true, true, true, true, true, true};
    // Battery legend IDs for click handling
    public int[] batteryLegendIds;

    // --- VOLTAGE/STATUS CHANNEL VISIBILITY ---
    // 6 channels: Voltage, Speed, SoC, Current, Charge, Discharge
    public final boolean[] voltageChannelVisible = new boolean[]{false, true, false, true, true, true};
    // Voltage legend IDs for click handling
    public int[] voltageLegendIds;

    // --- THRESHOLDS CHANNEL VISIBILITY ---
    // 4 channels: THR, ADC1, ADC2, THR Cur
    public final boolean[] thresholdChannelVisible = new boolean[]{true, true, true, true};
    // Threshold legend IDs for click handling
    public int[] thresholdLegendIds;
    
    // Legend colors and labels
    public static final int[] LEGEND_COLORS = {
        Color.parseColor("#FF6B6B"), Color.parseColor("#FFA500"), 
        Color.parseColor("#4ECDC4"), Color.parseColor("#95E1D3"),
        Color.parseColor("#A8E6CF"), Color.parseColor("#DCEDC1"),
        Color.parseColor("#C678DD"), Color.parseColor("#E06C75")
    };
    /**
     * Parallel to LEGEND_COLORS: entry i of each array describes the same battery channel, in the
     * order of batteryChannelVisible.
     */
    public static final String[] LEGEND_LABELS = {
        "BalReg", "FET", "Pin1", "Pin2", 
        "Pin3", "Pin4", "Motor", "Controller"
    };
    
    // Filtering
    public final Calendar selectedDate = Calendar.getInstance();
    /**
     * A null start hour is treated as 00:00 by getTimeRange and updateTimeLabels; whenever an hour
     * is set, its minute must be set too, because both are unboxed together.
     */
    public Integer startHour = null, startMinute = null;
    /**
     * A null end hour means "up to now" when today is selected, or "up to 23:59:59.999" for
     * another day, and its label shows the current-time string.
     */
    public Integer endHour = null, endMinute = null;
    public final java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat("dd/MM/yyyy", java.util.Locale.getDefault());

    // Executor for background tasks
    public final java.util.concurrent.ExecutorService executor = java.util.concurrent.Executors.newSingleThreadExecutor();
    public android.widget.RadioGroup viewModeGroup;

    // Data Storage for re-styling
    public app.core.LineChartData lineData1, lineData2, lineData3;
    public long lastLoadTime = 0;
    public boolean pendingReload = false;
    /**
     * createDataSet also reads this value to choose the line mode, so it should hold the mode of
     * the load whose data sets are being built.
     */
    public int rangeMode = 1; // 1=Custom, 2=2 days, otherwise 60 days

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdgeHelper.enable(this);
        setContentView(R.layout.activity_history);

        EdgeToEdgeHelper.applyInsets(findViewById(R.id.main));

        // The back button and the date, start and end pickers all use HistoryClickListener, told
        // apart by the indexes 0, 1, 2 and 3.
        findViewById(R.id.btn_back).setOnClickListener(new HistoryClickListener(this, 0));

        // Init Views
        progressBar = findViewById(R.id.progress_bar);
        recordCountText = findViewById(R.id.tv_record_count);

        tempChart = findViewById(R.id.chart_temp);
        powerChart = findViewById(R.id.chart_power);
        cellsChart = findViewById(R.id.chart_cells);
        throttleChart = findViewById(R.id.chart_throttle);

        tempDetailText = findViewById(R.id.tv_detail_temp);
        powerDetailText = findViewById(R.id.tv_detail_power);
        cellsDetailText = findViewById(R.id.tv_detail_cells);
        throttleDetailText = findViewById(R.id.tv_detail_throttle);

        dateText = findViewById(R.id.tv_select_date);
        startTimeText = findViewById(R.id.tv_select_start_time);
        endTimeText = findViewById(R.id.tv_select_end_time);
        timeFilterContainer = findViewById(R.id.ll_time_filter_container);
        viewModeGroup = findViewById(R.id.rg_view_mode);

        // Default: Start 01:30 ago to Now
        Calendar now = Calendar.getInstance();

        // 1. Set End Time to Current Time
        endHour = now.get(Calendar.HOUR_OF_DAY);
        endMinute = now.get(Calendar.MINUTE);

        // 2. Set Start Time to 01:30 (90 minutes) before Current Time
        // IMPORTANT: We use a separate Calendar instance to avoid modifying 'now' directly
        Calendar startCal = Calendar.getInstance();
        // Example: at 14:20 the start becomes 12:50; at 00:45 the result is 23:15 on the previous
        // day, its day of year differs, and the start falls back to 00:00.
        startCal.add(Calendar.MINUTE, -90); // Subtract 90 minutes (01:30)

        // Only set start time if it's on the same day (prevent crossing Midnight boundary to previous day)
        if (startCal.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
            startHour = startCal.get(Calendar.HOUR_OF_DAY);
            startMinute = startCal.get(Calendar.MINUTE);
        } else {
            // If 01:30 ago was yesterday, just default to 00:00 today
            startHour = 0;
            startMinute = 0;
        }

        // Styling
        styleChart(tempChart, "°C", false, "", "");
        // The temperature chart has only a left axis labelled in °C; the other three enable a
        // right axis with its own unit and text colour, and an empty left unit keeps the axis's
        // default formatter.
        styleChart(powerChart, "", true, "V", "#61AFEF");
        styleChart(cellsChart, "V", true, "V", "#E5C07B");
        styleChart(throttleChart, "", true, "A", "#E5C07B");

        // Battery Legend Click Handlers (8 channels)
        batteryLegendIds = new int[]{
            R.id.legend_balreg, R.id.legend_fet,
            R.id.legend_pin1, R.id.legend_pin2, R.id.legend_pin3, R.id.legend_pin4,
            R.id.legend_motor, R.id.legend_ctrl
        };
        // Each legend starts fully opaque if its channel is visible and at 0.35 alpha if not; the
        // last ProtectionClickListener argument (0 battery, 1 voltage, 2 threshold) names the
        // array that the index refers to. A legend missing from the layout is simply skipped.
        for (int i = 0; i < batteryLegendIds.length; i++) {
            LinearLayout legend = findViewById(batteryLegendIds[i]);
            if (legend != null) {
                // Initial visual state
                legend.setAlpha(batteryChannelVisible[i] ? 1.0f : 0.35f);
                legend.setOnClickListener(new ProtectionClickListener(this, i, 0));
            }
        }

        // Voltage Legend Click Handlers (6 channels)
        voltageLegendIds = new int[]{
            R.id.legend_voltage, R.id.legend_speed, R.id.legend_soc,
            R.id.legend_current, R.id.legend_charge, R.id.legend_discharge
        };
        for (int i = 0; i < voltageLegendIds.length; i++) {
            LinearLayout legend = findViewById(voltageLegendIds[i]);
            if (legend != null) {
                // Initial visual state
                legend.setAlpha(voltageChannelVisible[i] ? 1.0f : 0.35f);
                legend.setOnClickListener(new ProtectionClickListener(this, i, 1));
            }
        }

        // Thresholds Legend Click Handlers (4 channels)
        thresholdLegendIds = new int[]{
            R.id.legend_thr, R.id.legend_adc1, R.id.legend_adc2, R.id.legend_thr_cur
        };
        for (int i = 0; i < thresholdLegendIds.length; i++) {
            LinearLayout legend = findViewById(thresholdLegendIds[i]);
            if (legend != null) {
                // Initial visual state
                legend.setAlpha(thresholdChannelVisible[i] ? 1.0f : 0.35f);
                legend.setOnClickListener(new ProtectionClickListener(this, i, 2));
            }
        }

        // Listeners
        dateText.setOnClickListener(new HistoryClickListener(this, 1));

        startTimeText.setOnClickListener(new HistoryClickListener(this, 2));
        endTimeText.setOnClickListener(new HistoryClickListener(this, 3));

        // Runs after the views are bound and the default times are set, since it reads both.
        updateTimeLabels();

        // Interactions: Tap -> Show in specific label
        tempChart.setOnChartValueSelectedListener(new app.core.ChecksumHelper(this, tempChart, tempDetailText));
        // Each chart gets its own ChecksumHelper paired with the detail label below it, so a
        // selection on one chart writes only to that chart's label.
        powerChart.setOnChartValueSelectedListener(new app.core.ChecksumHelper(this, powerChart, powerDetailText));
        cellsChart.setOnChartValueSelectedListener(new app.core.ChecksumHelper(this, cellsChart, cellsDetailText));
        throttleChart.setOnChartValueSelectedListener(new app.core.ChecksumHelper(this, throttleChart, throttleDetailText));

        // View Mode Listeners
        viewModeGroup.setOnCheckedChangeListener(new app.core.ViewModeCheckedListener(2, this));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After shutdown the executor still finishes submitted loads but rejects new ones with a
        // RejectedExecutionException, so reloadHistory must not be called after this.
        executor.shutdown();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreate, so the initial load
        // happens here rather than in onCreate.
        reloadHistory();
    }

    /**
     * Both ends start as copies of selectedDate, so its day is kept and the field itself is never
     * modified. The start is rounded down to the whole minute and the end up to its last
     * millisecond, making the end minute inclusive: 12:50 to 14:20 gives [12:50:00.000,
     * 14:20:59.999].
     */
    public long[] getTimeRange() {
        Calendar start = (Calendar) selectedDate.clone();
        start.set(Calendar.HOUR_OF_DAY, startHour != null ? startHour : 0);
        start.set(Calendar.MINUTE, startMinute != null ? startMinute : 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);

        Calendar end = (Calendar) selectedDate.clone();
        if (endHour != null) {
            end.set(Calendar.HOUR_OF_DAY, endHour);
            end.set(Calendar.MINUTE, endMinute);
            end.set(Calendar.SECOND, 59);
            end.set(Calendar.MILLISECOND, 999);
        } else {
            // DYNAMIC: If viewing Today and not fixed time, use System Current Time
            Calendar now = Calendar.getInstance();
            boolean isToday = (selectedDate.get(Calendar.YEAR) == now.get(Calendar.YEAR) &&
                    selectedDate.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR));

            if (isToday) {
                // Uses the live current instant, seconds included, rather than a rounded minute.
                end = now;
            } else {
                // Historical day, default to end of day
                end.set(Calendar.HOUR_OF_DAY, 23);
                end.set(Calendar.MINUTE, 59);
                end.set(Calendar.SECOND, 59);
                end.set(Calendar.MILLISECOND, 999);
            }
        }

        return new long[]{start.getTimeInMillis(), end.getTimeInMillis()};
    }

    /**
     * The progress bar is shown here; the work itself runs on the executor thread, not the UI
     * thread.
     */
    public void reloadHistory() {
        progressBar.setVisibility(View.VISIBLE);

        // Check if Custom Mode is active
        // Calculate Time Range based on Mode
        long now = System.currentTimeMillis();
        long startTime, endTime;

        if (rangeMode == 1) { // Custom Mode Logic
            long[] range = getTimeRange();
            startTime = range[0];
            endTime = range[1];
        } else { // Preset Modes
            endTime = now;
            switch (rangeMode) {
                case 2: // 2D (2 Days)
                    // 2 days are 172,800,000 ms; 60 days are 5,184,000,000 ms, beyond the int
                    // range, which is why the long literals 2L and 60L are needed.
                    startTime = now - (2L * 24 * 60 * 60 * 1000);
                    break;
                default: // 60D (60 Days)
                    startTime = now - (60L * 24 * 60 * 60 * 1000);
                    break;
            }
        }

        // The task is given this activity along with the window, so its results can reach the
        // activity's fields and views.
        app.core.HistoryLoadTask task = new app.core.HistoryLoadTask(this, startTime, endTime);
        // With a single-thread executor, repeated reloads run one after another in submission
        // order, never in parallel.
        executor.execute(task);
    }

    // Builds a styled line data set from the given entries
    public ChartData createDataSet(List<ChartEntry> entries, String label, int defaultColor) {
        // Many fields are assigned more than once, and the last assignment wins: in effect the
        // line and circles use defaultColor, line width comes from setLineWidth(1.5f), circles
        // have a 2 dp radius, values are not drawn, cubic intensity is 0.05, and highlight lines
        // are 1 dp semi-transparent white.
        ChartData r = new ChartData();

        // Manual Internal Init
        r.colors = null;
        r.valueColors = null;
        r.label = "DataSet";
        r.axisDependency = 1;
        r.highlightEnabled = true;
        r.legendForm = 3;
        r.formSize = Float.NaN;
        r.formLineWidth = Float.NaN;
        r.drawValues = true;
        r.drawIcons = true;
        r.iconsOffset = new PooledPoint(0, 0);
        r.valueTextSize = 17f;
        r.visible = true;

        r.colors = new ArrayList<Integer>();
        r.valueColors = new ArrayList<Integer>();
        r.colors.add(Color.rgb(140, 234, 255));
        r.valueColors.add(Color.BLACK);
        r.label = label;
        // Each bound starts at the opposite extreme (plus or minus Float.MAX_VALUE), so the first
        // entry replaces all four; with no entries the bounds keep these extremes.
        r.maxY = -3.4028235E38f;
        r.minY = 3.4028235E38f;
        r.maxX = -3.4028235E38f;
        r.minX = 3.4028235E38f;
        r.entries = entries;

        // A null list becomes an empty one, so later readers such as fitAxesToData can call size()
        // on the set's entries.
        if (r.entries == null) {
            r.entries = new ArrayList<>();
        }
        
        List<ChartEntry> n = r.entries;
        if (n != null && !n.isEmpty()) {
            r.maxY = -3.4028235E38f;
            r.minY = 3.4028235E38f;
            r.maxX = -3.4028235E38f;
            r.minX = 3.4028235E38f;

            // Null entries are skipped. Example: entries (0,3), (1,7), (2,5) give minX 0, maxX 2,
            // minY 3, maxY 7.
            for (ChartEntry entry : n) {
                if (entry == null) continue;
                if (entry.x < r.minX) r.minX = entry.x;
                if (entry.x > r.maxX) r.maxX = entry.x;
                if (entry.y < r.minY) r.minY = entry.y;
                if (entry.y > r.maxY) r.maxY = entry.y;
            }
        }

        r.highlightColor = Color.rgb(255, 187, 115);
        r.drawVerticalHighlight = true;
        r.drawHorizontalHighlight = true;
        r.highlightLineWidth = 0.5f;
        r.highlightLineWidth = ChartUtils.dpToPx(0.5f); // Scaled stroke width
        r.fillColor = Color.rgb(140, 234, 255);
        r.fillAlpha = 85;
        r.lineWidth = 2.5f;
        r.drawFilled = false;
        r.mode = 1;
        r.circleColors = null;
        r.circleHoleColor = -1;
        r.circleRadius = 8f;
        r.circleHoleRadius = 4f;
        r.cubicIntensity = 0.2f;
        r.fillFormatter = new Logger();
        r.drawCircles = true;
        r.drawCircleHoles = true;


        r.circleColors = new ArrayList<Integer>();
        r.circleColors.clear();
        r.circleColors.add(Color.rgb(140, 234, 255));

        if (r.colors == null) {
            r.colors = new ArrayList<>();
        }
        r.colors.clear();
        r.colors.add(defaultColor);

        r.setLineWidth(1.5f); // Line width
        r.drawCircles = true;

        // Ensure colors are properly set
        if (r.circleColors == null) {
            r.circleColors = new ArrayList<>();
        }
        r.circleColors.clear();
        r.circleColors.add(defaultColor);

        r.circleRadius = ChartUtils.dpToPx(2f); // Scaled circle radius
        r.drawValues = false;

        // Preset ranges with few points use mode 3, everything else mode 4
        if (rangeMode != 1 && entries.size() < 100) {
            r.mode = 3;
        } else {
            r.mode = 4;
        }

        r.cubicIntensity = 0.05f; // Smaller intensity
        r.highlightLineWidth = ChartUtils.dpToPx(1f); // Scaled highlight line width
        r.highlightColor = Color.parseColor("#80FFFFFF"); // Semi-transparent grayish-white

        return r;
    }

    public void styleChart(LineChart chart, String unit, boolean hasDualAxis, String rightUnit, String rightColor) {
        if (chart == null) return; // Safety guard

        // Theme Accents
        chart.setBackgroundColor(getColor(R.color.bg_card));

        // Basic Layout
        chart.getDescription().enabled = false;
        chart.getLegend().enabled = false;

        // Chart Sub-area
        chart.setDrawGridBackground(false);
        chart.setDrawBorders(false);

        // Interaction
        chart.setPinchZoom(true);
        chart.setDoubleTapToZoomEnabled(true);

        // Styling formatting
        chart.setNoDataText(getString(R.string.history_no_data));
        chart.setNoDataTextColor(getColor(R.color.text_muted));

        // X Axis
        app.core.ExtendedState xAxis = chart.getXAxis();
        xAxis.pendingIndex = 2;
        xAxis.textColor = getColor(R.color.text_muted);
        xAxis.init();
        xAxis.drawLabels = true;
        xAxis.gridColor = getColor(R.color.divider_color);
        xAxis.labelCount = 5; // Cleaner spacing
        xAxis.centerLabels = false;
        xAxis.active = true;

        xAxis.valueFormatter = new app.core.HistoryAxisFormatter(this);

        // Y Axis Left
        app.core.ChartAxis leftAxis = chart.getAxisLeft();
        leftAxis.textColor = getColor(R.color.text_muted);
        leftAxis.init();
        leftAxis.drawLabels = true;
        leftAxis.gridColor = getColor(R.color.divider_color);
        leftAxis.axisLineColor = getColor(R.color.divider_color);
        leftAxis.marginTop = 10f;
        leftAxis.marginBottom = 10f;
        // With an empty unit no UnitAxisFormatter is set; the left axis uses formatter flag 0 and
        // the right axis uses 1.
        if (!unit.isEmpty()) {
            leftAxis.valueFormatter = new app.core.UnitAxisFormatter(unit, 0);
        }

        // Y Axis Right
        app.core.ChartAxis rightAxis = chart.getAxisRight();
        // The right axis takes its text colour from the given hex string but hides its labels;
        // when hasDualAxis is false, none of its other settings are touched.
        rightAxis.enabled = hasDualAxis;
        if (hasDualAxis) {
            // Explicit color for the right axis text
            rightAxis.textColor = Color.parseColor(rightColor);
            rightAxis.init();
            rightAxis.drawLabels = false;
            rightAxis.marginTop = 20f;
            rightAxis.marginBottom = 20f;
            rightAxis.valueFormatter = new app.core.UnitAxisFormatter(rightUnit, 1);
        } 
    }

    /**
     * Times are zero-padded, so hour 9 and minute 5 show as "09:05"; the date uses dateFormat, for
     * example "07/03/2025".
     */
    public void updateTimeLabels() {
        dateText.setText(dateFormat.format(selectedDate.getTime()));

        if (startHour == null) {
            startTimeText.setText("00:00");
        } else {
            startTimeText.setText(String.format(java.util.Locale.getDefault(), "%02d:%02d", startHour, startMinute));
        }

        if (endHour == null) {
            endTimeText.setText(getString(R.string.history_time_current));
        } else {
            endTimeText.setText(String.format(java.util.Locale.getDefault(), "%02d:%02d", endHour, endMinute));
        }
    }

    /**
     * Future times are clamped only when the selected date is today, and the end-before-start
     * check runs after that, so it sees the already clamped values. The method always ends by
     * refreshing the labels and reloading, even if nothing changed.
     */
    public void validateTimeRange() {
        Calendar now = Calendar.getInstance();
        
        boolean isToday = (selectedDate.get(Calendar.YEAR) == now.get(Calendar.YEAR) &&
                           selectedDate.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR));

        // 1. If Today, ensure Start/End Times are NOT in the future
        if (isToday) {
            // Check Start Time
            if (startHour != null && (startHour > now.get(Calendar.HOUR_OF_DAY) ||
                    (startHour == now.get(Calendar.HOUR_OF_DAY) && startMinute > now.get(Calendar.MINUTE)))) {
                // Example: at 10:15 a start of 11:00 or 10:20 is snapped to 10:15, and a toast
                // explains why.
                android.widget.Toast.makeText(this, getString(R.string.history_err_start_time_future), android.widget.Toast.LENGTH_SHORT).show();
                startHour = now.get(Calendar.HOUR_OF_DAY);
                startMinute = now.get(Calendar.MINUTE);
            }
            // Check End Time
            if (endHour != null && (endHour > now.get(Calendar.HOUR_OF_DAY) ||
                    (endHour == now.get(Calendar.HOUR_OF_DAY) && endMinute > now.get(Calendar.MINUTE)))) {
                android.widget.Toast.makeText(this, getString(R.string.history_err_end_time_future), android.widget.Toast.LENGTH_SHORT).show();
                // Snap to the current time
                endHour = now.get(Calendar.HOUR_OF_DAY);
                endMinute = now.get(Calendar.MINUTE);
            }
        }

        // 2. End Time cannot be earlier than Start Time
        if (startHour != null && endHour != null) {
            // Times are compared as minutes since midnight: a start of 14:30 is 870 and an end of
            // 13:00 is 780, so the end is moved up to 14:30.
            int startTotal = startHour * 60 + startMinute;
            int endTotal = endHour * 60 + endMinute;

            if (endTotal < startTotal) {
                android.widget.Toast.makeText(this, getString(R.string.history_err_end_before_start), android.widget.Toast.LENGTH_SHORT).show();
                endHour = startHour;
                endMinute = startMinute;
            }
        }

        updateTimeLabels();
        reloadHistory();
    }

    // Helper: Dynamic Axis Fitting with Padding
    // Fits each axis to the visible data sets and adds a margin
    public static void fitAxesToData(LineChart chart) {
        // Returns early, changing nothing, when the chart has no data or no data sets.
        DataBounds data = (LineChartData) chart.getData();
        if (data == null) return;
        if ((data.entries == null ? 0 : data.entries.size()) == 0) return;

        // Global bounds for left axis (main axis)
        float globalMinLeft = Float.MAX_VALUE;
        float globalMaxLeft = -Float.MAX_VALUE;
        boolean hasLeftData = false;

        // Global bounds for right axis (overlay axis)
        float globalMinRight = Float.MAX_VALUE;
        float globalMaxRight = -Float.MAX_VALUE;
        boolean hasRightData = false;

        // Scan all visible datasets to find combined min/max per axis
        for (int i = 0; i < (data.entries == null ? 0 : data.entries.size()); i++) {
            ChartData set = data.getEntry(i);
            // Hidden sets are ignored, so hiding a channel and calling this again rescales the
            // axes to the sets still shown.
            if (!set.visible) continue;

            if (set.entries.size() > 0) {
                // Axis dependency 1 belongs to the left axis
                if (set.axisDependency == 1) {
                    hasLeftData = true;
                    if (set.minY < globalMinLeft) globalMinLeft = set.minY;
                    if (set.maxY > globalMaxLeft) globalMaxLeft = set.maxY;
                } else {
                    hasRightData = true;
                    if (set.minY < globalMinRight) globalMinRight = set.minY;
                    if (set.maxY > globalMaxRight) globalMaxRight = set.maxY;
                }
            }
        }

        // Calculate LEFT axis bounds with padding
        BaseState leftAxis = chart.getAxisLeft();
        if (hasLeftData) {
            float leftRange = globalMaxLeft - globalMinLeft;
            // The padding is 15% of the data span, and 1.0 when the span is zero. Example: a span
            // of 10 to 30 gives padding 3 and an axis of 7 to 33; a flat 5 to 5 gives 4 to 6.
            float leftPadding = leftRange * 0.15f;
            if (leftPadding == 0) leftPadding = 1.0f;

            float padMin = globalMinLeft - leftPadding;
            leftAxis.customAxisMin = true;
            leftAxis.axisMinimum = padMin;
            leftAxis.axisRange = Math.abs(leftAxis.axisMaximum - padMin);

            float padMax = globalMaxLeft + leftPadding;
            leftAxis.customAxisMax = true;
            leftAxis.axisMaximum = padMax;
            // axisRange is recomputed once both bounds are final, so with the example above it
            // becomes 33 − 7 = 26.
            leftAxis.axisRange = Math.abs(padMax - leftAxis.axisMinimum);
        } else {
            // With no visible left data, both custom bounds are cleared, so the axis goes back to
            // automatic scaling.
            leftAxis.customAxisMin = false;
            leftAxis.customAxisMax = false;
        }

        // Calculate RIGHT axis bounds with padding
        BaseState rightAxis = chart.getAxisRight();
        if (hasRightData) {
            float rightRange = globalMaxRight - globalMinRight;
            float rightPadding = rightRange * 0.15f;
            if (rightPadding == 0) rightPadding = 1.0f;

            float padMin = globalMinRight - rightPadding;
            rightAxis.customAxisMin = true;
            rightAxis.axisMinimum = padMin;
            rightAxis.axisRange = Math.abs(rightAxis.axisMaximum - padMin);

            float padMax = globalMaxRight + rightPadding;
            rightAxis.customAxisMax = true;
            rightAxis.axisMaximum = padMax;
            rightAxis.axisRange = Math.abs(padMax - rightAxis.axisMinimum);
        } else {
            rightAxis.customAxisMin = false;
            rightAxis.customAxisMax = false;
        }

        // The chart must be notified of the new bounds before invalidate, so it recomputes its
        // layout before redrawing.
        chart.notifyDataSetChanged();

        // Refresh
        chart.invalidate();
    }
}
