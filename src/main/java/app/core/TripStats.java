/*
 * Mutable accumulator for one trip: eight RunningStat instances, two float values, a sample count,
 * total distance, start time, last and summed coordinates, x/y bounds and a point list. It has no
 * methods, so callers update every field directly.
 */
package app.core;

import java.util.ArrayList;

public final class TripStats {
    public final RunningStat alpha = new RunningStat();
    public final RunningStat beta = new RunningStat();
    public final RunningStat gamma = new RunningStat();
    public final RunningStat delta = new RunningStat();
    public final RunningStat epsilon = new RunningStat();
    public final RunningStat zeta = new RunningStat();
    public final RunningStat eta = new RunningStat();
    public final RunningStat theta = new RunningStat();
    public float iota;
    public float kappa;
    public int count;
    public double totalDistance;
    public long startTime;
    public double lastLat;
    public double lastLon;
    public double sumLat;
    public double sumLon;
    public double minX;
    public double maxX;
    public double minY;
    public double maxY;
    public ArrayList points;

    /**
     * Sets only the scalars, to the values Java already gives them. points stays null until
     * assigned, and the min/max bounds start at 0.0.
     */
    public TripStats() {
        this.iota = 0.0f;
        this.kappa = 0.0f;
        this.count = 0;
        this.totalDistance = 0.0d;
        this.startTime = 0L;
    }
}
