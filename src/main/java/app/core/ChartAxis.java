/*
 * Chart axis that widens a data range by percentage margins and measures how wide its labels need
 * to be. The constructor turns on auto-scaling on both ends with 10% margins, and sets the label
 * count.
 */
package app.core;

import android.graphics.Paint;
import android.util.DisplayMetrics;

public final class ChartAxis extends BaseState {
    public final boolean autoScaleMin;
    public final boolean autoScaleMax;
    public float marginTop;
    public float marginBottom;
    public final int granularity;
    public final float maxWidth;
    public final int labelCount;

    public ChartAxis(int labelCount) {
        this.autoScaleMin = true;
        this.autoScaleMax = true;
        this.marginTop = 10.0f;
        this.marginBottom = 10.0f;
        this.granularity = 1;
        this.maxWidth = Float.POSITIVE_INFINITY;
        this.labelCount = labelCount;
        this.baseOffset = 0.0f;
    }

    /**
     * Min and max come from the data. Equal values are spread by 1 on each side so the range is
     * never zero.
     */
    @Override // app.core.BaseState
    public final void computeRange(float min, float max) {
        if (Math.abs(max - min) == 0.0f) {
            max += 1.0f;
            min -= 1.0f;
        }
        float range = Math.abs(max - min);
        // An axis end set by the caller is kept as is; otherwise the margin percent of the range
        // is added outward. For example, min 0 and max 100 with 10% margins give -10 to 110 and
        // axisRange 120. min and max both 10 first become 9 to 11, then 8.8 to 11.2.
        this.axisMinimum = this.customAxisMin ? this.axisMinimum : min - range / 100.0f * this.marginBottom;
        this.axisMaximum = this.customAxisMax ? this.axisMaximum : max + range / 100.0f * this.marginTop;
        this.axisRange = Math.abs(this.axisMinimum - this.axisMaximum);
    }

    /**
     * Width is the measured label text, truncated to whole pixels, plus padding on both sides.
     */
    public final float measureLabelWidth(Paint paint) {
        paint.setTextSize(this.textSize);
        String label = labelText();
        DisplayMetrics metrics = android.content.res.Resources.getSystem().getDisplayMetrics();
        float textWidth = (int) paint.measureText(label);
        float width = this.padding * 2.0f + textWidth;
        float limit = this.maxWidth;
        // A finite positive maxWidth is taken as dp and turned into pixels. The default infinity
        // leaves the width uncapped, and so does a limit of zero or less. The result is never
        // negative.
        if (limit > 0.0f && limit != Float.POSITIVE_INFINITY) {
            limit = ChartUtils.dpToPx(limit);
        }
        return Math.max(0.0f, Math.min(width, !(limit > 0.0) ? width : limit));
    }
}
