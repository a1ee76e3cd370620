package com.du.dtc.bike.db;

import app.core.TripLiveData;

import java.util.ArrayList;

public interface TripDao {
    long insertTrip(TripEntity trip);

    ArrayList getAllTrips();

    TripLiveData observeTrips();

    TripLiveData observeTripCount();

    void deleteTrips(ArrayList trips);
}
