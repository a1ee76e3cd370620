package app.core;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The bike database schema (version 5): creates and drops its tables, checks them after a
 * migration, and starts table tracking when the file is opened.
 */
public final class DatabaseOpenCallback {
    /**
     * DatabaseCallback copies this into its version field. Raising it without adding migrations
     * leads to a rebuild in onUpgrade, or to its missing-migration error.
     */
    public static final int VERSION = 5;

    public static final String CREATE_BIKE_LOGS = "CREATE TABLE IF NOT EXISTS `bike_logs` ("
            + "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp` INTEGER NOT NULL, "
            + "`speed` INTEGER NOT NULL, `odo` REAL NOT NULL, `voltage` REAL NOT NULL, "
            + "`current` REAL NOT NULL, `soc` REAL NOT NULL, `maxCharge` REAL NOT NULL, "
            + "`maxDischarge` REAL NOT NULL, `tempBalanceReg` REAL NOT NULL, `tempFet` REAL NOT NULL, "
            + "`tempPin1` REAL NOT NULL, `tempPin2` REAL NOT NULL, `tempPin3` REAL NOT NULL, "
            + "`tempPin4` REAL NOT NULL, `tempMotor` REAL NOT NULL, `tempController` REAL NOT NULL, "
            + "`cellVoltages` TEXT, `adc1` REAL NOT NULL, `adc2` REAL NOT NULL, `throttle` REAL NOT NULL)";

    public static final String CREATE_TRIP_LOGS = "CREATE TABLE IF NOT EXISTS `trip_logs` ("
            + "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `startTime` INTEGER NOT NULL, "
            + "`endTime` INTEGER NOT NULL, `startOdo` REAL NOT NULL, `endOdo` REAL NOT NULL, "
            + "`distance` REAL NOT NULL, `maxSpeed` REAL NOT NULL, `avgSpeed` REAL NOT NULL, "
            + "`startSoc` REAL NOT NULL, `endSoc` REAL NOT NULL)";

    /** Expected columns as "name type notnull pk", in PRAGMA table_info terms. */
    public static final String[] BIKE_LOGS_COLUMNS = {
            "id INTEGER 1 1", "timestamp INTEGER 1 0", "speed INTEGER 1 0", "odo REAL 1 0",
            "voltage REAL 1 0", "current REAL 1 0", "soc REAL 1 0", "maxCharge REAL 1 0",
            "maxDischarge REAL 1 0", "tempBalanceReg REAL 1 0", "tempFet REAL 1 0", "tempPin1 REAL 1 0",
            "tempPin2 REAL 1 0", "tempPin3 REAL 1 0", "tempPin4 REAL 1 0", "tempMotor REAL 1 0",
            "tempController REAL 1 0", "cellVoltages TEXT 0 0", "adc1 REAL 1 0", "adc2 REAL 1 0",
            "throttle REAL 1 0"};

    /**
     * Uses the same "name type notnull pk" form as BIKE_LOGS_COLUMNS. Only id is a primary key,
     * and every column is NOT NULL.
     */
    public static final String[] TRIP_LOGS_COLUMNS = {
            "id INTEGER 1 1", "startTime INTEGER 1 0", "endTime INTEGER 1 0", "startOdo REAL 1 0",
            "endOdo REAL 1 0", "distance REAL 1 0", "maxSpeed REAL 1 0", "avgSpeed REAL 1 0",
            "startSoc REAL 1 0", "endSoc REAL 1 0"};

    public final BikeRoomDatabase database;

    public DatabaseOpenCallback(BikeRoomDatabase database) {
        this.database = database;
    }

    public void createAllTables(SupportDatabase db) {
        db.execSQL(CREATE_BIKE_LOGS);
        db.execSQL(CREATE_TRIP_LOGS);
    }

    public void dropAllTables(SupportDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `bike_logs`");
        db.execSQL("DROP TABLE IF EXISTS `trip_logs`");
    }

    public void onOpen(SupportDatabase db) {
        // This runs only after DatabaseCallback.onOpen has passed the identity check.
        database.getInvalidationTracker().internalInit(db);
    }

    /** Returns null when both tables have the expected columns, else what was expected and found. */
    public String onValidateSchema(SupportDatabase db) {
        String problem = validateTable(db, "bike_logs", BIKE_LOGS_COLUMNS);
        // bike_logs is checked first. If it has a problem, that problem is returned without
        // looking at trip_logs.
        return problem != null ? problem : validateTable(db, "trip_logs", TRIP_LOGS_COLUMNS);
    }

    public static String validateTable(SupportDatabase db, String table, String[] expectedColumns) {
        List<String> found = new ArrayList<>();
        // columns: cid, name, type, notnull, dflt_value, pk
        Cursor cursor = db.query("PRAGMA table_info(`" + table + "`)", null);
        try {
            while (cursor.moveToNext()) {
                found.add(cursor.getString(1) + " " + cursor.getString(2) + " "
                        + cursor.getInt(3) + " " + (cursor.getInt(5) > 0 ? 1 : 0));
            }
        } finally {
            cursor.close();
        }
        List<String> expected = Arrays.asList(expectedColumns);
        // Column order is ignored, but requiring equal size plus containsAll rejects extra or
        // missing columns. A table that does not exist yields an empty list and fails this check.
        if (found.size() == expected.size() && found.containsAll(expected)) {
            return null;
        }
        return table + "\n Expected: " + expected + "\n Found: " + found;
    }
}
