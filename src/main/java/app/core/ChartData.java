package app.core;

import java.util.List;

/**
 * A line data set of a chart: its entries, their bounds, and how the line is drawn.
 * axisDependency 1 is the left y axis, 2 the right one.
 */
public class ChartData {
    public List<ChartEntry> entries;
    public String label;
    public int axisDependency;
    public boolean visible;
    public boolean highlightEnabled;
    public int legendForm;
    public float formSize;
    public float formLineWidth;
    public boolean drawValues;
    public boolean drawIcons;
    public PooledPoint iconsOffset;
    public float valueTextSize;
    public List<Integer> colors;
    public List<Integer> valueColors;
    public float maxX;
    public float minX;
    public float maxY;
    public float minY;
    public int highlightColor;
    public boolean drawVerticalHighlight;
    public boolean drawHorizontalHighlight;
    public float highlightLineWidth;
    public int fillColor;
    public int fillAlpha;
    public float lineWidth;
    public boolean drawFilled;
    public int mode;
    public List<Integer> circleColors;
    public int circleHoleColor;
    public float circleRadius;
    public float circleHoleRadius;
    public float cubicIntensity;
    public Logger fillFormatter;
    public boolean drawCircles;
    public boolean drawCircleHoles;

    /** Line width in dp, kept between 0.2 and 10. */
    public void setLineWidth(float width) {
        if (width < 0.2f) width = 0.2f;
        if (width > 10.0f) width = 10.0f;
        this.lineWidth = width;
    }
}
