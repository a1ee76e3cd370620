/*
 * Chart view contract that also exposes its line data through getLineData.
 */
package app.core;

public interface LineDataProvider extends ChartView {
    LineChartData getLineData();
}
