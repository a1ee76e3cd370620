package app.core;

/**
 * The header row of one day in the trip list: the day's local midnight, its odometer range and
 * the sums of its trips.
 */
public final class TripSummary {
    public long dayTimestamp;
    public double startOdo;
    public double endOdo;
    public double totalDistance;
    public double totalSocUsed;
}
