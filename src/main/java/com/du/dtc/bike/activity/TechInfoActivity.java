/*
 * Shows the bike's live technical values on one screen. onCreate builds a label-value row in code
 * for each value, keeps each value view in a field and fills protectionCodes with the counter
 * indices 0 to 27. A single TaskRunnable of kind 11 is created once, posted on the rows container
 * in onResume and removed in onPause, so refreshing happens only while the screen is in front.
 * Value views show the unknown text until the refresher writes them.
 */
package com.du.dtc.bike.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.du.dtc.bike.R;

import java.util.ArrayList;
import java.util.Locale;

import app.core.BaseActivity;
import app.core.EdgeToEdgeHelper;
import app.core.TaskRunnable;

/**
 * Live technical values of the bike (battery, temperatures, cells, errors, BMS protection
 * counters). TaskRunnable kind 11 fills the views from BikeBackgroundService.bikeData every second.
 */
public class TechInfoActivity extends BaseActivity {
    public static final int initMarker = 0;
    /** Number of BMS protection counters the bike reports. */
    private static final int PROTECTION_CODE_COUNT = 28;

    public TextView systemErrorView, statusView, nameView, fwView, vinView, odoView;
    public TextView voltageView, currentView, socView, currentAhView, cyclesView, absAhView, cellDiffView;
    public TextView motorTempView, controllerTempView, fetTempView, bmsTempView, balanceView;
    public TextView pin1TempView, pin2TempView, pin3TempView, pin4TempView;
    public TextView throttleView, adc1View, adc2View, idleOffView, bmsErrorView, pcbErrorView;
    public GridLayout cellGrid;
    public ViewGroup protectionsContainer;
    public TextView protectionsView;
    public View refreshView;
    /**
     * Filled once in onCreate with 0 to PROTECTION_CODE_COUNT - 1. The final reference keeps the
     * same list for the activity's life.
     */
    public final ArrayList<Integer> protectionCodes = new ArrayList<>();
    public TaskRunnable refresher;

    /**
     * Formats with one decimal and a dot under Locale.US whatever the device locale, e.g. 41.27
     * gives "41.3 °C".
     */
    public static String formatTemp(double celsius) {
        return String.format(Locale.US, "%.1f °C", celsius);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        EdgeToEdgeHelper.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tech_info);
        EdgeToEdgeHelper.applyInsets(findViewById(R.id.main));
        systemErrorView = findViewById(R.id.tech_info_system_error);
        // The rows container also serves as the view the refresher is posted on. It is cast to
        // LinearLayout because the rows are added to it.
        refreshView = findViewById(R.id.tech_info_rows);
        LinearLayout rows = (LinearLayout) refreshView;
        // Rows appear on screen in the order they are added here.
        nameView = addRow(rows, R.string.techinfo_name);
        fwView = addRow(rows, R.string.techinfo_fw);
        vinView = addRow(rows, R.string.techinfo_vin);
        odoView = addRow(rows, R.string.techinfo_odo);
        statusView = addRow(rows, R.string.techinfo_status);
        voltageView = addRow(rows, R.string.techinfo_voltage);
        currentView = addRow(rows, R.string.techinfo_current);
        socView = addRow(rows, R.string.techinfo_soc);
        currentAhView = addRow(rows, R.string.techinfo_current_ah);
        absAhView = addRow(rows, R.string.techinfo_abs_ah);
        cyclesView = addRow(rows, R.string.techinfo_cycles);
        cellDiffView = addRow(rows, R.string.techinfo_cell_diff);
        motorTempView = addRow(rows, R.string.techinfo_temp_motor);
        controllerTempView = addRow(rows, R.string.techinfo_temp_controller);
        fetTempView = addRow(rows, R.string.techinfo_temp_fet);
        bmsTempView = addRow(rows, R.string.techinfo_temp_bms);
        balanceView = addRow(rows, R.string.techinfo_temp_balance);
        pin1TempView = addRow(rows, R.string.techinfo_temp_pin1);
        pin2TempView = addRow(rows, R.string.techinfo_temp_pin2);
        pin3TempView = addRow(rows, R.string.techinfo_temp_pin3);
        pin4TempView = addRow(rows, R.string.techinfo_temp_pin4);
        throttleView = addRow(rows, R.string.techinfo_throttle);
        adc1View = addRow(rows, R.string.techinfo_adc1);
        adc2View = addRow(rows, R.string.techinfo_adc2);
        idleOffView = addRow(rows, R.string.techinfo_idle_off);
        bmsErrorView = addRow(rows, R.string.techinfo_bms_error);
        pcbErrorView = addRow(rows, R.string.techinfo_pcb_error);
        cellGrid = findViewById(R.id.tech_info_cell_grid);
        protectionsContainer = findViewById(R.id.tech_info_protections_table);
        protectionsView = findViewById(R.id.tech_info_protections_zero);
        for (int code = 0; code < PROTECTION_CODE_COUNT; code++) {
            protectionCodes.add(code);
        }
        // One instance is reused on every resume, so removeCallbacks can find the pending post.
        refresher = new TaskRunnable(11, this);
    }

    /**
     * Builds one row. The label has weight 1 and takes the free width, while the value wraps its
     * text at the right end. The padding of 6 is in pixels, not dp. Returns the value view for the
     * refresher to write.
     */
    private TextView addRow(LinearLayout rows, int labelRes) {
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(0, 6, 0, 6);
        TextView label = new TextView(this);
        label.setText(labelRes);
        label.setTextColor(getColor(R.color.text_sub));
        row.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        TextView value = new TextView(this);
        value.setText(R.string.main_value_unknown);
        value.setTextColor(getColor(R.color.text_main));
        row.addView(value, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rows.addView(row);
        return value;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removing before posting keeps at most one pending instance of the refresher.
        refreshView.removeCallbacks(refresher);
        refreshView.post(refresher);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dropping the pending post stops the refresh while the screen is hidden.
        refreshView.removeCallbacks(refresher);
    }
}
