package app.core;

/** Snapshot of the trip in progress, from TripMeter.loadTripState. */
public final class TripState {
    public boolean active;
    public double startOdo;
    public double distance;
}
