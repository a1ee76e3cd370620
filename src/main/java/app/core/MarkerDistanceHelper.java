/*
 * Chart overlay helper whose static method finds how close any point of one group lies to a
 * position, by scanning the whole list once.
 */
package app.core;

import java.util.ArrayList;

public final class MarkerDistanceHelper implements ChartOverlay {
    public ChartView chart;
    public ArrayList items;

    /** Smallest distance from {@code value} to a point in {@code group}; Float.MAX_VALUE if none. */
    public static float minDistance(ArrayList points, float value, int group) {
        int next;
        float min = Float.MAX_VALUE;
        // Example: group 1 points at 2.0 and 7.0, a group 2 point at 5.0, and value 5.5 for group
        // 1 give min(3.5, 1.5) = 1.5.
        for (int index = 0; index < points.size(); index = next) {
            ChartPoint point = (ChartPoint) points.get(index);
            next = index + 1;
            if (point.group == group) {
                float abs = Math.abs(point.position - value);
                if (abs < min) {
                    min = abs;
                }
            }
        }
        return min;
    }
}
