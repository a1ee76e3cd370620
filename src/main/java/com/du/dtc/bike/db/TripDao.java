/*
 * Declares trip storage: single and batch inserts, trip and trip-count queries returned as
 * TripLiveData, and a bulk read and delete on raw lists.
 */
package com.du.dtc.bike.db;

import app.core.TripLiveData;

import java.util.ArrayList;
import java.util.List;

public interface TripDao {
    long insertTrip(TripEntity trip);

    TripLiveData getAllTrips();

    TripLiveData observeTrips();

    TripLiveData observeTripCount();

    void deleteTrips(ArrayList trips);

    ArrayList getAllTripsSync();

    void insertTrips(List<TripEntity> trips);
}
