package com.du.dtc.bike.db;

/**
 * One row of `trip_logs`. An id of 0 lets the database assign the next id on insert.
 */
public class TripEntity {
    public int id;
    public long startTime;
    public long endTime;
    public double startOdo;
    public double endOdo;
    public double distance;
    public double maxSpeed;
    public double avgSpeed;
    public double startSoc;
    public double endSoc;

    public TripEntity() {
    }

    public TripEntity(int id) {
        this.id = id;
    }
}
