/*
 * Tests against the database singleton from BikeDatabase.getInstance on the Robolectric app. They
 * check bike-log DAO bounds, order, paging and deletion, and trip DAO writes seen through
 * TripLiveData observers. Migration tests first write a raw SQLite file with an older user_version
 * at the database's path, close it, and only then call db(). Opening that file then runs the
 * migration or the rebuild.
 */
package com.du.dtc.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import app.core.TripLiveData;

import com.du.dtc.bike.db.BikeDatabase;
import com.du.dtc.bike.db.BikeLogDao;
import com.du.dtc.bike.db.BikeLogEntity;
import com.du.dtc.bike.db.TripDao;
import com.du.dtc.bike.db.TripEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Data layer of D1-D3 (and S3/S4): bike_logs / trip_logs DAO rules, migrations 2→5, TripLiveData refresh. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @After
    public void tearDown() {
        // Resets shared state, including the database singleton used by db().
        TestSupport.reset();
    }

    private static BikeDatabase db() {
        return BikeDatabase.getInstance(TestSupport.app());
    }

    /**
     * Passing id 0 lets the database assign the id, so the three id-0 inserts below get ids 1 to
     * 3.
     */
    private static BikeLogEntity log(long id, long ts, List<Double> cells) {
        BikeLogEntity e = new BikeLogEntity();
        e.id = id;
        e.timestamp = ts;
        // A negative float that is exact in binary, so the round trip can be compared with delta
        // 0.
        e.maxDischarge = -30.25f;
        e.cellVoltages = cells;
        return e;
    }

    private static TripEntity trip(int id, long start) {
        TripEntity t = new TripEntity(id);
        t.startTime = start;
        t.endTime = start + 60_000;
        t.distance = 2.5;
        return t;
    }

    private static List<Long> stamps(List<BikeLogEntity> logs) {
        List<Long> out = new ArrayList<>();
        for (BikeLogEntity e : logs) out.add(e.timestamp);
        return out;
    }

    @Test
    public void bikeLogQueriesBoundsOrderPagingAndDeletion() {
        BikeLogDao logs = db().bikeLogDao();
        // Rows are inserted out of time order with an empty list, two values and null, to show the
        // stored lists keep those three cases apart.
        logs.insertLog(log(0, 3000, new ArrayList<>()));
        logs.insertLog(log(0, 1000, Arrays.asList(3.91, 3.905)));
        logs.insertLog(log(0, 2000, null));
        // Id 1 already belongs to the 3000 row, so the 9999 row is ignored while the id-0 row is
        // added. That leaves 4 rows, not 5.
        logs.insertLogsIgnoreConflict(Arrays.asList(log(1, 9999, null), log(0, 4000, null)));

        List<BikeLogEntity> all = logs.getAllLogsSync();
        // Rows come back in ascending timestamp order, not insertion order.
        assertEquals(Arrays.asList(1000L, 2000L, 3000L, 4000L), stamps(all));
        assertEquals(Arrays.asList(3.91, 3.905), all.get(0).cellVoltages);
        assertNull(all.get(1).cellVoltages);
        assertEquals(0, all.get(2).cellVoltages.size());
        assertEquals(-30.25f, all.get(0).maxDischarge, 0);

        // Both bounds are inclusive: 1000 and 2000 are returned.
        assertEquals(Arrays.asList(1000L, 2000L), stamps(logs.getLogsByTimeRange(1000, 2000)));
        assertEquals(Arrays.asList(2000L, 3000L, 4000L), stamps(logs.getLogsSince(2000)));
        // The since-queries include the bound: 2000, 3000 and 4000 make 3.
        assertEquals(3, logs.getLogsCountSince(2000));
        // Rows from 1000 are 1000, 2000, 3000 and 4000. A page of 2 after skipping 2 leaves 3000
        // and 4000.
        assertEquals(Arrays.asList(3000L, 4000L), stamps(logs.getLogsSincePaginated(1000, 2, 2)));

        // The cut is strict, so the 3000 row stays.
        logs.deleteOlderThan(3000);
        assertEquals(Arrays.asList(3000L, 4000L), stamps(logs.getAllLogsSync()));
    }

    @Test
    public void tripLiveDataRefreshesOnInsertImportAndDelete() {
        TripDao trips = db().tripDao();
        TripLiveData live = trips.getAllTrips();
        TripLiveData count = trips.observeTripCount();
        // observeForever keeps both LiveData objects active without a lifecycle owner, so they
        // refresh on writes.
        live.observeForever(v -> { });
        count.observeForever(v -> { });
        TestSupport.waitFor("first value", () -> count.getValue() != null);

        trips.insertTrip(trip(0, 5000));
        // insertTrip returns the new row id, reused below to cause a conflict.
        long id = trips.insertTrip(trip(0, 9000));
        TestSupport.waitFor("two trips", () -> Integer.valueOf(2).equals(count.getValue()));
        // Trips are listed newest start first.
        assertEquals(9000, ((TripEntity) ((List<?>) live.getValue()).get(0)).startTime);

        // The row reusing an existing id is skipped and the id-0 row is added, so the count
        // becomes 3, not 4.
        trips.insertTrips(Arrays.asList(trip((int) id, 1), trip(0, 7000)));
        TestSupport.waitFor("import skips known ids", () -> Integer.valueOf(3).equals(count.getValue()));

        trips.deleteTrips(trips.getAllTripsSync());
        // Deleting the rows returned by the sync query empties the observed list.
        TestSupport.waitFor("deleted", () -> ((List<?>) live.getValue()).isEmpty());
    }

    /**
     * Creates the file under the database's name in the no-backup directory and sets its
     * user_version. The caller must close it before db() opens the same file.
     */
    private static SQLiteDatabase oldFile(int version) {
        File f = new File(TestSupport.app().getNoBackupFilesDir(), "bike_database");
        f.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(f, null);
        old.setVersion(version);
        return old;
    }

    @Test
    public void migrationFrom2KeepsLogsAndAddsTrips() {
        SQLiteDatabase v2 = oldFile(2);
        // The version-2 schema has none of the later columns, such as cellVoltages or throttle.
        v2.execSQL("CREATE TABLE `bike_logs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp` INTEGER NOT NULL, `speed` INTEGER NOT NULL, `odo` REAL NOT NULL, `voltage` REAL NOT NULL, `current` REAL NOT NULL, `soc` REAL NOT NULL, `maxCharge` REAL NOT NULL, `maxDischarge` REAL NOT NULL, `tempBalanceReg` REAL NOT NULL, `tempFet` REAL NOT NULL, `tempPin1` REAL NOT NULL, `tempPin2` REAL NOT NULL, `tempPin3` REAL NOT NULL, `tempPin4` REAL NOT NULL, `tempMotor` REAL NOT NULL, `tempController` REAL NOT NULL)");
        v2.execSQL("INSERT INTO bike_logs VALUES (7, 42, 25, 1, 71.5, 3, 80, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14)");
        v2.close();

        List<BikeLogEntity> kept = db().bikeLogDao().getAllLogsSync();
        assertEquals(1, kept.size());
        // The migration keeps the old row's values. Columns added later read as null for the cell
        // list and 0 for throttle.
        assertEquals(71.5, kept.get(0).voltage, 0);
        assertNull(kept.get(0).cellVoltages);
        assertEquals(0, kept.get(0).throttle, 0);
        db().bikeLogDao().insertLog(log(0, 43, Arrays.asList(3.6)));
        // The old row had id 7, so the next assigned id is 8: the migration keeps the
        // autoincrement counter.
        assertEquals(8, db().bikeLogDao().getAllLogsSync().get(1).id);
        // The trips table exists after the migration and starts empty, so the first trip gets id
        // 1.
        assertEquals(1, db().tripDao().insertTrip(trip(0, 5000)));
    }

    @Test
    public void versionWithoutMigrationPathIsRebuiltEmpty() {
        SQLiteDatabase v1 = oldFile(1);
        v1.execSQL("CREATE TABLE bike_logs (x INTEGER)");
        v1.execSQL("INSERT INTO bike_logs VALUES (1)");
        v1.close();

        // Version 1 has no migration path, so the file is rebuilt with empty tables instead of
        // failing to open.
        assertEquals(0, db().bikeLogDao().getAllLogsSync().size());
        db().bikeLogDao().insertLog(log(0, 43, null));
        // Since 0 counts every row, so 1 shows the rebuilt table accepts writes.
        assertEquals(1, db().bikeLogDao().getLogsCountSince(0));
    }
}
