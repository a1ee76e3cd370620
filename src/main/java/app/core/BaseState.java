package app.core;

import android.graphics.Color;

/**
 * Chart axis settings shared by the x axis (ExtendedState) and the y axes (ChartAxis).
 */
public abstract class BaseState {
    public boolean enabled = true;
    public boolean drawLabels = true;
    public boolean gridEnabled;
    public int textColor = Color.BLACK;
    public float textSize = 10f;
    public int gridColor = Color.GRAY;
    public int axisLineColor = Color.GRAY;
    public int labelCount = 6;
    public boolean centerLabels;
    public ChartLabelFormatter valueFormatter;
    public boolean customAxisMin;
    public boolean customAxisMax;
    public float axisMinimum;
    public float axisMaximum;
    public float axisRange;
    public float padding = 5f;
    public float baseOffset = 5f;

    /** Turns the grid lines of this axis on. */
    public void init() {
        this.gridEnabled = true;
    }

    /** Fits the axis to the data bounds; a custom minimum or maximum is kept. */
    public void computeRange(float min, float max) {
        this.axisMinimum = this.customAxisMin ? this.axisMinimum : min;
        this.axisMaximum = this.customAxisMax ? this.axisMaximum : max;
        this.axisRange = Math.abs(this.axisMaximum - this.axisMinimum);
    }

    public String formatLabel(float value) {
        return this.valueFormatter != null ? this.valueFormatter.formatValue(value) : String.valueOf(Math.round(value));
    }

    /** The longer of the labels at both ends of the axis. */
    public String labelText() {
        String low = formatLabel(this.axisMinimum);
        String high = formatLabel(this.axisMaximum);
        return high.length() > low.length() ? high : low;
    }
}
