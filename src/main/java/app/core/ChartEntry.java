package app.core;

/**
 * One point of a chart data set: x and y in the chart's units.
 */
public class ChartEntry {
    public float x;
    public float y;

    public ChartEntry(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
