/*
 * Drives trips through the whole service. A StandInBike reporting pcbState 3 is linked via
 * ServiceTest.startLinked, and the test waits for "is_trip_active" in trip_meter_prefs. ride()
 * then advances the odometer in four telemetry steps, and pcbState 0 closes the trip. Stored trips
 * are read synchronously from the Room DAO. The second test checks that a 0.8 km ride leaves no
 * row, and that a trip in progress keeps its start and distance across destroying and restarting
 * the service.
 */
package com.du.dtc.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.du.dtc.bike.db.BikeDatabase;
import com.du.dtc.bike.db.TripEntity;
import com.du.dtc.bike.standin.StandInBike;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

/** S4: the service detects trips from the bike's telemetry and stores them in trip_logs. */
@RunWith(RobolectricTestRunner.class)
public class TripTest {

    @After
    public void tearDown() {
        TestSupport.reset();
    }

    private static boolean tripActive() {
        return TestSupport.app().getSharedPreferences("trip_meter_prefs", 0).getBoolean("is_trip_active", false);
    }

    /** The bike rides the given metres at the given speed, reporting every 250 ms (TripMeter takes one sample per 200 ms). */
    private static void ride(StandInBike bike, long metres, double kmh) {
        for (int i = 0; i < 4; i++) {
            bike.speedKmh = kmh;
            // Integer division: 3200 m gives 800 per step and 1200 gives 300; a remainder would be
            // lost.
            bike.odoMetres += metres / 4;
            try {
                // The pause keeps each pushed sample more than 200 ms after the previous one.
                Thread.sleep(250);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            bike.pushTelemetry();
            double odo = bike.odoMetres / 1000.0;
            // odo and kmh are copied into effectively final locals for the lambda; the exact
            // double comparison holds because bikeData gets the same km value.
            TestSupport.waitFor("sample", () -> BikeBackgroundService.bikeData.odo == odo && BikeBackgroundService.bikeData.speed == kmh);
        }
    }

    private static List<TripEntity> trips() {
        return BikeDatabase.getInstance(TestSupport.app()).tripDao().getAllTripsSync();
    }

    @Test
    public void rideFromPowerOnToPowerOffIsStoredAsTrip() throws Exception {
        StandInBike bike = TestSupport.bikeInRange();
        // The bike is already powered on when it links, so the trip opens without any ride.
        bike.pcbState = 3;
        ServiceController<BikeBackgroundService> c = ServiceTest.startLinked(bike);
        TestSupport.waitFor("trip started", TripTest::tripActive);
        ride(bike, 3200, 30);
        bike.pcbState = 0;
        bike.speedKmh = 0;
        bike.pushTelemetry();
        TestSupport.waitFor("power off", () -> BikeBackgroundService.bikeData.isPCBOff());
        // Sleeps so the next pushed sample reaches TripMeter and closes the trip.
        Thread.sleep(250); // past TripMeter's 200 ms skip: the next samples all reach it
        bike.pushTelemetry();
        TestSupport.waitFor("trip stored", () -> trips().size() == 1);
        c.get().sessionManager.tripMeter.executor.submit(() -> { }).get();   // inserts queued so far are written
        // Checked again after the flush, so no second trip was written by samples after power off.
        assertEquals(1, trips().size());
        TripEntity trip = trips().get(0);
        // The trip starts at the bike's odometer before riding, 1234.5 km; 3200 m at 30 km/h gives
        // distance 3.2 and maxSpeed 30.
        assertEquals(1234.5, trip.startOdo, 0.01);
        assertEquals(76.0, trip.startSoc, 0.01);
        assertEquals(3.2, trip.distance, 0.01);
        assertEquals(30.0, trip.maxSpeed, 0.01);
        assertFalse(tripActive());
    }

    @Test
    public void shortRideIsDroppedAndTripSurvivesServiceRestart() {
        StandInBike bike = TestSupport.bikeInRange();
        bike.pcbState = 3;
        ServiceController<BikeBackgroundService> first = ServiceTest.startLinked(bike);
        TestSupport.waitFor("trip started", TripTest::tripActive);
        ride(bike, 800, 20);
        bike.pcbState = 0;
        bike.pushTelemetry();
        TestSupport.waitFor("trip closed", () -> !tripActive());
        // The 0.8 km ride closes the trip without storing a row.
        assertEquals(0, trips().size());

        // Powering back on opens a new trip on the same service, with no restart.
        bike.pcbState = 3;
        TestSupport.waitFor("next trip", TripTest::tripActive);
        ride(bike, 1200, 25);
        first.destroy();
        ServiceTest.startLinked(bike);
        ride(bike, 1200, 35);
        bike.pcbState = 0;
        bike.pushTelemetry();
        TestSupport.waitFor("trip stored", () -> trips().size() == 1);
        // 1234.5 + 0.8 from the dropped ride gives 1235.3. The distance 1.2 + 1.2 = 2.4 spans the
        // restart, so the trip's progress outlived the destroyed service.
        assertEquals(1235.3, trips().get(0).startOdo, 0.01);
        assertEquals(2.4, trips().get(0).distance, 0.01);
    }
}
