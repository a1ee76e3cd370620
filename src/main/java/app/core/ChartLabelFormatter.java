package app.core;

/**
 * Turns an axis value into its label text.
 */
public abstract class ChartLabelFormatter {
    public abstract String formatValue(float value);
}
