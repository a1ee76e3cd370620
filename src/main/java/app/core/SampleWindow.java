/*
 * Fixed capacity of 5, with an empty sample list and timestamp and duration totals starting at
 * zero.
 */
package app.core;

import java.util.ArrayList;

public final class SampleWindow {

    public final ArrayList samples = new ArrayList<>();
    public final int capacity;
    public long lastTimestamp;
    public long totalDuration;

    public SampleWindow() {
        capacity = 5;
        lastTimestamp = 0L;
        totalDuration = 0L;
    }
}
