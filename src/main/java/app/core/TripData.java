/*
 * Mutable holder for one trip's summary: unit labels, float measurements, several flags and an
 * untyped list of points. It has no behaviour, and every field starts at the Java default of null,
 * 0 or false.
 */
package app.core;

import java.util.ArrayList;

public final class TripData {
    public String speedUnit;
    public String distanceUnit;
    public float avgSpeed;
    public float distance;
    public float temperature;
    public float humidity;
    public float pressure;
    public float altitude;
    public float ascent;
    public float descent;
    public float cadence;
    public float energy;
    public boolean hasHeartRate;
    public boolean isLocked;
    public boolean isVisible;
    public boolean hasGps;
    public ArrayList points;
}
