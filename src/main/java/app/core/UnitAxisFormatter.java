package app.core;

import java.text.DecimalFormat;

/**
 * Labels a y axis with the value and its unit, e.g. "3.3V". Kind 0 (left axis) keeps one
 * decimal, kind 1 (right axis) two.
 */
public final class UnitAxisFormatter extends ChartLabelFormatter {
    public final String unit;
    public final DecimalFormat format;

    public UnitAxisFormatter(String unit, int kind) {
        this.unit = unit;
        this.format = new DecimalFormat(kind == 0 ? "0.#" : "0.##");
    }

    @Override
    public final String formatValue(float value) {
        return format.format(value) + unit;
    }
}
