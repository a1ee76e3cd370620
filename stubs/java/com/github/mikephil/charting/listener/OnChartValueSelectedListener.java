// Stands in for MPAndroidChart's OnChartValueSelectedListener (com.github.mikephil.charting, not on
// Maven Central): told which entry of which data set the user tapped in a LineChart.
package com.github.mikephil.charting.listener;

import app.core.ChartEntry;

public interface OnChartValueSelectedListener {
    void onValueSelected(ChartEntry entry, int dataSetIndex);

    void onNothingSelected();
}
