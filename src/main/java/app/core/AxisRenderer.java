/*
 * Turns a value range into axis tick positions and stores them in the shared axis config for
 * drawing. adjustRange optionally swaps the caller's range for the range currently visible in the
 * viewport, then hands it to computeTicks. computeTicks fills the config's entries, entryCount and
 * decimals. The constructor prepares grid and axis paints only when a viewport is given.
 */
package app.core;

import android.graphics.Paint;

public abstract class AxisRenderer extends ViewportRenderer {
    public final BaseState axisConfig;
    public Paint gridPaint;
    public Paint axisPaint;
    public final PointTransformer transformer;
    public Paint fillPaint;

    /**
     * Without a viewport no paints are created, so the paint fields stay null.
     */
    public AxisRenderer(Viewport viewport, PointTransformer trans, BaseState axisConfig) {
        super(viewport);
        this.transformer = trans;
        this.axisConfig = axisConfig;
        if (viewport != null) {
            this.fillPaint = new Paint(1);
            Paint line = new Paint();
            this.gridPaint = line;
            line.setColor(-7829368);
            this.gridPaint.setStrokeWidth(1.0f);
            this.gridPaint.setStyle(Paint.Style.STROKE);
            // Alpha 90 of 255 draws grid lines partly transparent.
            this.gridPaint.setAlpha(90);
            Paint lp = new Paint();
            this.axisPaint = lp;
            lp.setColor(-16777216);
            this.axisPaint.setStrokeWidth(1.0f);
            this.axisPaint.setStyle(Paint.Style.STROKE);
            Paint mTextPaint = new Paint(1);
            mTextPaint.setStyle(Paint.Style.STROKE);
        }
    }

    /**
     * Replaces the caller's range only when the content area is wider than 10 pixels and the chart
     * is zoomed on Y (scaleY above minScaleY) or minScaleY exceeds 1. Otherwise min and max pass
     * through unchanged.
     */
    public void adjustRange(float min, float max) {
        if (this.viewport != null && this.viewport.contentRect.width() > 10) {
            if (this.viewport.scaleY > this.viewport.minScaleY || this.viewport.minScaleY > 1.0f) {
                float minX = this.viewport.contentRect.left;
                float minY = this.viewport.contentRect.top;
                PointTransformer trans = this.transformer;
                trans.getClass();
                // Two pooled points take the converted values and are returned to the pool once
                // both y values are read.
                PointD minPt = (PointD) PointD.POOL.get();
                minPt.x = 0.0d;
                minPt.y = 0.0d;
                trans.pixelsToValue(minX, minY, minPt);
                float maxX = this.viewport.contentRect.left;
                float maxY = this.viewport.contentRect.bottom;
                PointD maxPt = (PointD) PointD.POOL.get();
                maxPt.x = 0.0d;
                maxPt.y = 0.0d;
                trans.pixelsToValue(maxX, maxY, maxPt);
                // Screen y grows downward, so the bottom-left pixel gives the lower value and the
                // top-left pixel gives the upper one.
                min = (float) maxPt.y;
                max = (float) minPt.y;
                PointD.POOL.recycle(minPt);
                PointD.POOL.recycle(maxPt);
            }
        }
        computeTicks(min, max);
    }

    /**
     * Writes tick values for [min, max] into axisConfig. Example: labelCount 6, min 0, max 100
     * gives a raw interval of 16.67. If rounding yields 20, magnitude is 10 and mod is 2, so 20 is
     * kept. Ticks then run 0, 20, 40, 60, 80, 100, which is 6 entries with 0 decimals.
     */
    public void computeTicks(float min, float max) {
        BaseState axisConfig = this.axisConfig;
        int i = axisConfig.labelCount;
        double diff = Math.abs(max - min);

        // Zero labels, an empty range or an infinite range all leave zero entries rather than
        // dividing by zero.
        if (i == 0 || diff <= 0.0d || Double.isInfinite(diff)) {
            axisConfig.entries = new float[0];
            axisConfig.entryCount = 0;
        } else {
            double interval = diff / i;
            double interval2 = (double) ChartUtils.roundToNextSignificant(interval);
            double magnitude = ChartUtils.roundToNextSignificant(Math.pow(10.0d, (int) Math.log10(interval2)));
            int mod = (int) (interval2 / magnitude);
            // A leading digit above 5 rounds the step up to the next power of ten. For example, an
            // interval of 70 has magnitude 10 and mod 7, so the step becomes 100.
            if (mod > 5) {
                interval2 = Math.floor(10.0d * magnitude);
            }
            // Forced labels give exactly labelCount ticks, spaced diff/(labelCount-1) apart, so
            // the first tick is min and the last lands at max.
            if (axisConfig.forceLabels) {
                interval2 = (float) diff / (i - 1);
                axisConfig.entryCount = i;
                // The entries array only grows and is reused when already big enough; entryCount,
                // not the array length, tells readers how many slots are valid.
                if (axisConfig.entries.length < i) {
                    axisConfig.entries = new float[i];
                }
                float c = min;
                for (int i2 = 0; i2 < i; i2 = i2 + 1) {
                    axisConfig.entries[i2] = c;
                    c = (float) (c + interval2);
                }
            } else {
                double minValue;
                if (interval2 == 0.0) {
                    minValue = 0.0d;
                } else {
                    // Rounding min up and max down to multiples of the step keeps every tick
                    // inside the range and on a round value.
                    minValue = Math.ceil(min / interval2) * interval2;
                }
                double maxValue;
                if (interval2 == 0.0) {
                    maxValue = 0.0;
                } else {
                    double d2 = Math.floor(max / interval2) * interval2;
                    if (d2 != Double.POSITIVE_INFINITY) {
                        // Step to the next representable double so the last tick is included
                        d2 = Double.longBitsToDouble(Double.doubleToRawLongBits(d2 + 0.0d) + (d2 >= 0.0 ? 1L : -1L));
                    }
                    maxValue = d2;
                }
                int cecilsCount = 0;
                if (interval2 != 0.0) {
                    // The count is taken by stepping in floating point, the same way the fill loop
                    // below steps, so both loops produce the same number of values.
                    for (double current = minValue; current <= maxValue; current = current + interval2) {
                        cecilsCount = cecilsCount + 1;
                    }
                }
                axisConfig.entryCount = cecilsCount;
                if (axisConfig.entries.length < cecilsCount) {
                    axisConfig.entries = new float[cecilsCount];
                }
                double current2 = minValue;
                for (int i5 = 0; i5 < cecilsCount; i5 = i5 + 1) {
                    // This comparison also matches -0.0, so the assignment stores +0.0 and a label
                    // cannot read as a negative zero.
                    if (current2 == 0.0) {
                        current2 = 0.0;
                    }
                    axisConfig.entries[i5] = (float) current2;
                    current2 = current2 + interval2;
                }
            }
            // Steps below 1 get enough decimals to show one significant digit of the step. For
            // example, 0.05 gives ceil(1.30) = 2.
            if (interval2 < 1.0) {
                axisConfig.decimals = (int) Math.ceil(-Math.log10(interval2));
            } else {
                axisConfig.decimals = 0;
            }
        }
    }
}
