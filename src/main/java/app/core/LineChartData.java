package app.core;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The data of a line chart: its data sets (ChartData) in entries, and their bounds.
 */
public class LineChartData extends BaseProcessor {

    public LineChartData() {
        this.entries = new ArrayList<ChartData>();
    }

    public LineChartData(ChartData[] dataSets) {
        this.entries = new ArrayList<ChartData>(Arrays.asList(dataSets));
        computeBounds();
    }
}
