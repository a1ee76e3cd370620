package app.core;

import java.util.Iterator;
import java.util.List;

/**
 * Holds the overall X and Y range of a list of ChartData series, plus separate X ranges for series
 * on axis dependency 1 and on axis dependency 2. computeBounds folds each series' own min and max
 * into the totals, then rebuilds each per-axis X range from only the series on that axis, so every
 * bound reflects entries as of the last call. getMaxX and getMinX fall back to the other axis when
 * the one asked for has no series, which they detect from the sentinel values left at reset. A
 * null entries list leaves every bound untouched.
 */
public abstract class DataBounds {
    public float maxX;
    public float maxY;
    public float minX;
    public float minY;
    /**
     * After computeBounds, primary values cover series with axisDependency 1 and secondary values
     * those with 2; series with any other value count only toward the overall bounds.
     */
    public float primaryMaxX;
    public float primaryMinX;
    public float secondaryMaxX;
    public float secondaryMinX;
    /**
     * Raw list of ChartData series, cast on every read.
     */
    public List entries;

    public final void computeBounds() {
        List list = this.entries;
        if (list == null) {
            return;
        }
        // -3.4028235E38f equals -Float.MAX_VALUE, so any real value replaces these seeds; an empty
        // list leaves the seeds as the result.
        this.maxX = -3.4028235E38f;
        this.minX = Float.MAX_VALUE;
        this.maxY = -3.4028235E38f;
        this.minY = Float.MAX_VALUE;
        for (ChartData series : (List<ChartData>) list) {
            ChartData data = series;
            float seriesMaxX = data.maxX;
            if (this.maxX < seriesMaxX) {
                this.maxX = seriesMaxX;
            }
            float seriesMinX = data.minX;
            if (this.minX > seriesMinX) {
                this.minX = seriesMinX;
            }
            float seriesMaxY = data.maxY;
            if (this.maxY < seriesMaxY) {
                this.maxY = seriesMaxY;
            }
            float seriesMinY = data.minY;
            if (this.minY > seriesMinY) {
                this.minY = seriesMinY;
            }
            // Axis bounds touched here are reset and recomputed below.
            if (data.axisDependency == 1) {
                if (this.primaryMaxX < seriesMaxX) {
                    this.primaryMaxX = seriesMaxX;
                }
                if (this.primaryMinX > seriesMinX) {
                    this.primaryMinX = seriesMinX;
                }
            } else {
                if (this.secondaryMaxX < seriesMaxX) {
                    this.secondaryMaxX = seriesMaxX;
                }
                if (this.secondaryMinX > seriesMinX) {
                    this.secondaryMinX = seriesMinX;
                }
            }
        }
        // The per-axis values from the first loop are discarded here; for example, series A on
        // axis 1 spanning X 0 to 10 and series B on axis 2 spanning 5 to 20 end as primary 0 to 10
        // and secondary 5 to 20.
        this.primaryMaxX = -3.4028235E38f;
        this.primaryMinX = Float.MAX_VALUE;
        this.secondaryMaxX = -3.4028235E38f;
        this.secondaryMinX = Float.MAX_VALUE;
        Iterator it = list.iterator();
        ChartData firstPrimary;
        // Finds the first axis-1 series to seed the range from real data; if there is none, the
        // sentinels stay for getMaxX and getMinX to detect.
        while (true) {
            if (!it.hasNext()) {
                firstPrimary = null;
                break;
            }
            firstPrimary = (ChartData) it.next();
            if (firstPrimary.axisDependency == 1) {
                break;
            }
        }
        if (firstPrimary != null) {
            ChartData first = firstPrimary;
            this.primaryMaxX = first.maxX;
            this.primaryMinX = first.minX;
            for (ChartData series : (List<ChartData>) list) {
                ChartData data = series;
                if (data.axisDependency == 1) {
                    float seriesMinX = data.minX;
                    if (seriesMinX < this.primaryMinX) {
                        this.primaryMinX = seriesMinX;
                    }
                    float seriesMaxX = data.maxX;
                    if (seriesMaxX > this.primaryMaxX) {
                        this.primaryMaxX = seriesMaxX;
                    }
                }
            }
        }
        ChartData firstSecondary = null;
        for (ChartData series : (List<ChartData>) list) {
            if (series.axisDependency == 2) {
                firstSecondary = series;
                break;
            }
        }
        if (firstSecondary != null) {
            ChartData first = firstSecondary;
            this.secondaryMaxX = first.maxX;
            this.secondaryMinX = first.minX;
            for (ChartData series : (List<ChartData>) list) {
                ChartData data = series;
                if (data.axisDependency == 2) {
                    float seriesMinX = data.minX;
                    if (seriesMinX < this.secondaryMinX) {
                        this.secondaryMinX = seriesMinX;
                    }
                    float seriesMaxX = data.maxX;
                    if (seriesMaxX > this.secondaryMaxX) {
                        this.secondaryMaxX = seriesMaxX;
                    }
                }
            }
        }
    }

    /**
     * A null list or an index outside 0 to size minus 1 gives null rather than an exception.
     */
    public final ChartData getEntry(int i) {
        List list = this.entries;
        if (list == null || i < 0 || i >= list.size()) {
            return null;
        }
        return (ChartData) list.get(i);
    }

    /**
     * Sums the entry counts of all series; series of 3 and 5 entries give 8.
     */
    public final int getValueCount() {
        int size = 0;
        for (ChartData series : (List<ChartData>) this.entries) {
            size += series.entries.size();
        }
        return size;
    }

    /**
     * With i equal to 1 returns the primary max unless it is still -Float.MAX_VALUE, else the
     * secondary max; any other i prefers secondary and falls back to primary, and with neither
     * axis populated the sentinel itself is returned.
     */
    public final float getMaxX(int i) {
        if (i == 1) {
            float f = this.primaryMaxX;
            return f == -3.4028235E38f ? this.secondaryMaxX : f;
        }
        float f2 = this.secondaryMaxX;
        return f2 == -3.4028235E38f ? this.primaryMaxX : f2;
    }

    /**
     * Mirrors getMaxX with Float.MAX_VALUE as the empty marker.
     */
    public final float getMinX(int i) {
        if (i == 1) {
            float f = this.primaryMinX;
            return f == Float.MAX_VALUE ? this.secondaryMinX : f;
        }
        float f2 = this.secondaryMinX;
        return f2 == Float.MAX_VALUE ? this.primaryMinX : f2;
    }
}
