package app.core;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.du.dtc.bike.activity.HistoryActivity;
import com.github.mikephil.charting.charts.LineChart;

import java.util.List;

/**
 * History legend taps (kind 0 battery temperatures, 1 voltage/status, 2 throttle thresholds):
 * switches channel index on or off, dims its legend and redraws the chart without refetching.
 * Kind 3: a TechInfoActivity protection row (index = protection code) shows that protection.
 */
public final class ProtectionClickListener implements View.OnClickListener {
    public final Activity owner;
    public final int index;
    public final int kind;

    public ProtectionClickListener(Activity owner, int index, int kind) {
        this.owner = owner;
        this.index = index;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
            case 1:
            case 2:
                toggleHistoryChannel((HistoryActivity) owner, view);
                break;
            case 3:
                // A protection row of TechInfoActivity: index is the protection code.
                ProtectionSpan.show(owner, index, ((TextView) view).getText());
                break;
        }
    }

    public final void toggleHistoryChannel(HistoryActivity activity, View legend) {
        boolean[] visible;
        LineChart chart;
        LineChartData data;
        if (kind == 0) {
            visible = activity.batteryChannelVisible;
            chart = activity.tempChart;
            data = activity.lineData1;
        } else if (kind == 1) {
            visible = activity.voltageChannelVisible;
            chart = activity.powerChart;
            data = activity.lineData2;
        } else {
            visible = activity.thresholdChannelVisible;
            chart = activity.throttleChart;
            data = activity.lineData3;
        }
        boolean on = !visible[index];
        visible[index] = on;
        legend.setAlpha(on ? 1.0f : 0.35f);
        // Nothing is drawn yet, or the chart was cleared: the flag is used by the next load.
        if (data == null || chart.getData() != data) return;
        List<ChartData> sets = (List<ChartData>) data.entries;
        if (kind == 0) {
            // Empty temperature series are left out of the chart, so the set is found by its label.
            for (ChartData set : sets) {
                if (HistoryActivity.LEGEND_LABELS[index].equals(set.label)) set.visible = on;
            }
        } else if (index < sets.size()) {
            sets.get(index).visible = on;
        }
        HistoryActivity.fitAxesToData(chart);
    }
}
