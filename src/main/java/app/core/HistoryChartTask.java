/*
 * Runs either a chart rebuild for the history screen or a listener broadcast, depending on which
 * constructor built it. The rebuild turns each loaded log into points whose x is seconds since the
 * first log. It fills the temperature, power, cell and throttle charts in turn, and each series'
 * visibility comes from the activity's per-channel flag arrays. Before plotting the power chart it
 * overwrites low voltage readings inside the log objects themselves. The broadcast hands one
 * location to every listener of a WorkProcessor while holding its lock.
 */
package app.core;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.du.dtc.bike.R;
import com.du.dtc.bike.activity.HistoryActivity;
import com.du.dtc.bike.db.BikeLogEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One Runnable for two unrelated jobs, chosen by state. State 0 rebuilds the four history charts
 * from loaded logs. State 1 passes a location to an WorkProcessor's listeners. Each branch
 * casts owner and data to the types its constructor stored.
 */
public final class HistoryChartTask implements Runnable {
    /**
     * 0 selects the chart rebuild; 1, set only by the WorkProcessor constructor, falls into the
     * default branch.
     */
    public final int state;
    public final Object owner;
    public final Object data;
    /**
     * In state 1 this is always false, so listeners always receive false as their second argument.
     */
    public final boolean resetCharts;

    public HistoryChartTask(HistoryActivity ha, boolean reset, List logs) {
        this.state = 0;
        this.owner = ha;
        this.resetCharts = reset;
        this.data = logs;
    }

    public HistoryChartTask(WorkProcessor trackRecorder, ExecutionId location) {
        this.state = 1;
        this.owner = trackRecorder;
        this.data = location;
        this.resetCharts = false;
    }

    @Override
    public final void run() {
        switch (state) {
            case 0: {
                HistoryActivity ha = (HistoryActivity) owner;
                View view = ha.progressBar;
                // The progress bar is optional and hidden only if the layout has one.
                if (view != null) view.setVisibility(View.GONE);
                if (resetCharts) ha.updateTimeLabels();
                ha.recordCountText.setText(ha.getString(R.string.history_records_format, ((List<?>) data).size()));

                // With no logs all four charts are emptied and lastLoadTime keeps its previous
                // value.
                if (((List<?>) data).isEmpty()) {
                    ha.tempChart.clear();
                    ha.powerChart.clear();
                    ha.cellsChart.clear();
                    ha.throttleChart.clear();
                    return;
                }

                // The first log is the time origin: a log 2500 ms after it plots at x = 2.5.
                ha.lastLoadTime = ((BikeLogEntity) ((List<?>) data).get(0)).timestamp;

                // Build the 8 temperature series
                List<ChartEntry>[] tempBars = new List[8];
                for (int j = 0; j < 8; j++) tempBars[j] = new ArrayList<>();
                for (BikeLogEntity log : (List<BikeLogEntity>) data) {
                    float x = (log.timestamp - ha.lastLoadTime) / 1000.0f;
                    tempBars[0].add(new ChartEntry(x, (float) log.tempBalanceReg));
                    tempBars[1].add(new ChartEntry(x, (float) log.tempFet));
                    tempBars[2].add(new ChartEntry(x, (float) log.tempPin1));
                    tempBars[3].add(new ChartEntry(x, (float) log.tempPin2));
                    tempBars[4].add(new ChartEntry(x, (float) log.tempPin3));
                    tempBars[5].add(new ChartEntry(x, (float) log.tempPin4));
                    // Motor and controller readings of 0.1 or less are dropped, so these two
                    // series can end up empty and are then skipped below.
                    if (log.tempMotor > 0.1f) tempBars[6].add(new ChartEntry(x, (float) log.tempMotor));
                    if (log.tempController > 0.1f) tempBars[7].add(new ChartEntry(x, (float) log.tempController));
                }
                ArrayList<ChartData> tempDataSets = new ArrayList<>();
                for (int j = 0; j < 8; j++) {
                    // Indexing by j keeps each series paired with its own label, color and
                    // visibility flag even when earlier series are skipped.
                    if (tempBars[j].isEmpty()) continue;
                    ChartData ds = ha.createDataSet(tempBars[j], HistoryActivity.LEGEND_LABELS[j], HistoryActivity.LEGEND_COLORS[j]);
                    ds.visible = ha.batteryChannelVisible[j];
                    tempDataSets.add(ds);
                }
                if (!tempDataSets.isEmpty()) {
                    ArrayList<ChartData> tempSetsCopy = new ArrayList<>(tempDataSets);
                    LineChartData tempData = new LineChartData();
                    // Every bound starts at its opposite extreme (-3.4028235E38f is the negative
                    // of Float.MAX_VALUE), so the first entry seen by computeBounds replaces it.
                    tempData.maxY = -3.4028235E38f;
                    tempData.minY = Float.MAX_VALUE;
                    tempData.maxX = -3.4028235E38f;
                    tempData.minX = Float.MAX_VALUE;
                    tempData.primaryMaxX = -3.4028235E38f;
                    tempData.primaryMinX = Float.MAX_VALUE;
                    tempData.secondaryMaxX = -3.4028235E38f;
                    tempData.secondaryMinX = Float.MAX_VALUE;
                    tempData.entries = tempSetsCopy;
                    tempData.computeBounds();
                    ha.lineData1 = tempData;
                    ha.tempChart.setData(tempData);
                    HistoryActivity.fitAxesToData(ha.tempChart);
                } else {
                    ha.tempChart.clear();
                }

                // Power chart data series
                ArrayList<ChartEntry> voltageEntries = new ArrayList<>();
                ArrayList<ChartEntry> speedEntries = new ArrayList<>();
                ArrayList<ChartEntry> socEntries = new ArrayList<>();
                ArrayList<ChartEntry> currentEntries = new ArrayList<>();
                ArrayList<ChartEntry> maxChargeEntries = new ArrayList<>();
                ArrayList<ChartEntry> maxDischargeEntries = new ArrayList<>();
                boolean hasVoltage = false;
                Iterator<BikeLogEntity> iter = ((List<BikeLogEntity>) data).iterator();
                while (true) {
                    if (!iter.hasNext()) {
                        break;
                    }
                    // Voltage is plotted only if at least one log reads above 60 V; otherwise the
                    // series stays empty and is hidden below.
                    if (iter.next().voltage > 60.0) {
                        hasVoltage = true;
                        break;
                    }
                }
                if (hasVoltage) {
                    // Readings at or below 60 V are replaced from the nearest valid readings around them
                    double lastValid = -1.0;
                    double nextValid = -1.0;
                    int nextValidIdx = -1;
                    for (int k = 0; k < ((List<?>) data).size(); k++) {
                        BikeLogEntity log2 = ((List<BikeLogEntity>) data).get(k);
                        if (log2.voltage > 60.0) {
                            lastValid = log2.voltage;
                        } else {
                            // The next valid reading is searched again only once k has reached its
                            // cached index, so one lookup serves a whole run of low readings.
                            if (nextValidIdx <= k) {
                                int j2 = k + 1;
                                while (true) {
                                    if (j2 >= ((List<?>) data).size()) {
                                        nextValid = -1.0;
                                        break;
                                    }
                                    if (((List<BikeLogEntity>) data).get(j2).voltage > 60.0) {
                                        nextValid = ((List<BikeLogEntity>) data).get(j2).voltage;
                                        nextValidIdx = j2;
                                        break;
                                    }
                                    j2++;
                                }
                                // With no valid reading ahead, the index is moved to the list end
                                // so later low readings reuse nextValid = -1 without rescanning.
                                if (nextValid == -1.0) nextValidIdx = ((List<?>) data).size();
                            }
                            if (lastValid != -1.0 && nextValid != -1.0) {
                                log2.voltage = (lastValid + nextValid) / 2.0;
                            } else if (lastValid != -1.0) {
                                log2.voltage = lastValid;
                            } else if (nextValid != -1.0) {
                                log2.voltage = nextValid;
                            }
                        }
                    }
                }
                for (BikeLogEntity log3 : (List<BikeLogEntity>) data) {
                    float x2 = (log3.timestamp - ha.lastLoadTime) / 1000.0f;
                    if (hasVoltage) voltageEntries.add(new ChartEntry(x2, (float) log3.voltage));
                    speedEntries.add(new ChartEntry(x2, log3.speed));
                    socEntries.add(new ChartEntry(x2, (float) log3.soc));
                    currentEntries.add(new ChartEntry(x2, (float) log3.current));
                    maxChargeEntries.add(new ChartEntry(x2, log3.maxCharge));
                    maxDischargeEntries.add(new ChartEntry(x2, log3.maxDischarge));
                }
                ChartData voltSet = ha.createDataSet(voltageEntries, "V", ha.getColor(R.color.accent_cyan));
                voltSet.axisDependency = 2;
                boolean[] vis = ha.voltageChannelVisible;
                // Without voltage data the channel flag in the activity is cleared as well, so it
                // stays off, and the voltage legend is drawn at 35% alpha.
                if (!hasVoltage) {
                    voltSet.visible = false;
                    vis[0] = false;
                    LinearLayout legendV = (LinearLayout) ha.findViewById(R.id.legend_voltage);
                    if (legendV != null) legendV.setAlpha(0.35f);
                } else {
                    voltSet.visible = vis[0];
                }
                ChartData speedSet = ha.createDataSet(speedEntries, "TĐ", Color.parseColor("#C678DD"));
                speedSet.visible = vis[1];
                ChartData socSet = ha.createDataSet(socEntries, "%", Color.parseColor("#56B6C2"));
                socSet.visible = vis[2];
                ChartData curSet = ha.createDataSet(currentEntries, "A", ha.getColor(R.color.accent_yellow));
                curSet.visible = vis[3];
                ChartData maxChrSet = ha.createDataSet(maxChargeEntries, ha.getString(R.string.history_label_charge_max), ha.getColor(R.color.accent_green));
                maxChrSet.visible = vis[4];
                ChartData maxDisSet = ha.createDataSet(maxDischargeEntries, ha.getString(R.string.history_label_discharge_max), ha.getColor(R.color.accent_red));
                maxDisSet.visible = vis[5];
                // The array order must match the indices of voltageChannelVisible used above:
                // voltage, speed, SOC, current, max charge, max discharge.
                ha.lineData2 = new LineChartData(new ChartData[]{voltSet, speedSet, socSet, curSet, maxChrSet, maxDisSet});
                ha.powerChart.setData(ha.lineData2);
                HistoryActivity.fitAxesToData(ha.powerChart);

                // Cells chart
                ArrayList<ChartEntry> cellMaxEntries = new ArrayList<>();
                ArrayList<ChartEntry> cellMinEntries = new ArrayList<>();
                ArrayList<ChartEntry> cellDiffEntries = new ArrayList<>();
                for (BikeLogEntity log4 : (List<BikeLogEntity>) data) {
                    // Logs without cell voltages add no point, so this chart can have fewer points
                    // than the others and is cleared if none has cells.
                    if (log4.cellVoltages != null && !log4.cellVoltages.isEmpty()) {
                        float x3 = (log4.timestamp - ha.lastLoadTime) / 1000.0f;
                        double minCell = Double.MAX_VALUE;
                        // Double.MIN_VALUE is the smallest positive double, so any positive cell
                        // voltage replaces it.
                        double maxCell = Double.MIN_VALUE;
                        for (double cv : log4.cellVoltages) {
                            if (cv < minCell) minCell = cv;
                            if (cv > maxCell) maxCell = cv;
                        }
                        cellMaxEntries.add(new ChartEntry(x3, (float) maxCell));
                        cellMinEntries.add(new ChartEntry(x3, (float) minCell));
                        // The spread is max minus min, for example cells from 3.30 to 3.42 V plot
                        // 0.12.
                        cellDiffEntries.add(new ChartEntry(x3, (float) (maxCell - minCell)));
                    }
                }
                if (cellMaxEntries.isEmpty()) {
                    ha.cellsChart.clear();
                } else {
                    ChartData maxCellSet = ha.createDataSet(cellMaxEntries, "Vmax", ha.getColor(R.color.accent_green));
                    maxCellSet.setLineWidth(1.8f);
                    ChartData minCellSet = ha.createDataSet(cellMinEntries, "Vmin", ha.getColor(R.color.accent_red));
                    minCellSet.setLineWidth(1.8f);
                    ChartData diffSet = ha.createDataSet(cellDiffEntries, ha.getString(R.string.history_label_diff), ha.getColor(R.color.accent_yellow));
                    diffSet.setLineWidth(2.0f);
                    diffSet.fillColor = Color.parseColor("#40E5C07B");
                    diffSet.drawFilled = true;
                    diffSet.fillAlpha = 60;
                    diffSet.axisDependency = 2;
                    ha.cellsChart.setData(new LineChartData(new ChartData[]{maxCellSet, minCellSet, diffSet}));
                    HistoryActivity.fitAxesToData(ha.cellsChart);
                }

                // Throttle / threshold chart
                ArrayList<ChartEntry> throttleEntries = new ArrayList<>();
                ArrayList<ChartEntry> adc1Entries = new ArrayList<>();
                ArrayList<ChartEntry> adc2Entries = new ArrayList<>();
                ArrayList<ChartEntry> currThrEntries = new ArrayList<>();
                for (BikeLogEntity log5 : (List<BikeLogEntity>) data) {
                    float x4 = (log5.timestamp - ha.lastLoadTime) / 1000.0f;
                    throttleEntries.add(new ChartEntry(x4, (float) log5.throttle));
                    adc1Entries.add(new ChartEntry(x4, (float) log5.adc1));
                    adc2Entries.add(new ChartEntry(x4, (float) log5.adc2));
                    // Current is plotted again here so it can be compared with the throttle and
                    // ADC channels, using thresholdChannelVisible[3].
                    currThrEntries.add(new ChartEntry(x4, (float) log5.current));
                }
                ChartData throttleSet = ha.createDataSet(throttleEntries, "Thr", ha.getColor(R.color.accent_cyan));
                boolean[] thrVis = ha.thresholdChannelVisible;
                throttleSet.visible = thrVis[0];
                ChartData adc1Set = ha.createDataSet(adc1Entries, "ADC1", ha.getColor(R.color.accent_green));
                adc1Set.visible = thrVis[1];
                ChartData adc2Set = ha.createDataSet(adc2Entries, "ADC2", Color.parseColor("#C678DD"));
                adc2Set.visible = thrVis[2];
                ChartData currThrSet = ha.createDataSet(currThrEntries, "Cur", ha.getColor(R.color.accent_yellow));
                currThrSet.visible = thrVis[3];
                currThrSet.axisDependency = 2;
                ha.lineData3 = new LineChartData(new ChartData[]{throttleSet, adc1Set, adc2Set, currThrSet});
                ha.throttleChart.setData(ha.lineData3);
                HistoryActivity.fitAxesToData(ha.throttleChart);

                // Every chart gets new data, so each detail line is reset to the click hint.
                String clickHint = ha.getString(R.string.history_chart_click_detail);
                ha.tempDetailText.setText(clickHint);
                ha.powerDetailText.setText(clickHint);
                ha.cellsDetailText.setText(clickHint);
                ha.throttleDetailText.setText(clickHint);
                break;
            }
            default: {
                WorkProcessor trackRecorder = (WorkProcessor) owner;
                ExecutionId location = (ExecutionId) data;
                boolean isEmergency = resetCharts;
                // Holding the recorder's lock keeps the listener list stable while it is iterated.
                synchronized (trackRecorder.lock) {
                    for (Applier applierVar : trackRecorder.listeners) {
                        applierVar.apply(location, isEmergency);
                    }
                }
                break;
            }
        }
    }
}
