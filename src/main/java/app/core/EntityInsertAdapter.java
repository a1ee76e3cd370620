/*
 * Builds the INSERT statement for its kind and binds one entity's fields to it in table column
 * order. Each insert goes through the shared statement from acquire(), and release() hands it back
 * afterward. insertAll holds a single acquired statement for the whole batch. Kinds 0 and 1 share
 * BIKE_LOG_COLUMNS, kinds 2 and 3 share TRIP_COLUMNS, and the two kinds of each pair differ only
 * in the conflict clause.
 */
package app.core;

import androidx.work.impl.model.SystemIdInfo;

import com.du.dtc.bike.db.BikeLogEntity;
import com.du.dtc.bike.db.TripEntity;

/**
 * Inserts entities with one shared statement. Kind 0: bike log, 1: bike log skipping rows whose
 * id exists, 2: trip, 3: trip skipping rows whose id exists, 4: SystemIdInfo (replacing).
 * An id of 0 lets the database pick the next id.
 */
public final class EntityInsertAdapter extends SharedSQLiteStatement {
    public static final String BIKE_LOG_COLUMNS = "`bike_logs` (`id`,`timestamp`,`speed`,`odo`,`voltage`,"
            + "`current`,`soc`,`maxCharge`,`maxDischarge`,`tempBalanceReg`,`tempFet`,`tempPin1`,`tempPin2`,"
            + "`tempPin3`,`tempPin4`,`tempMotor`,`tempController`,`cellVoltages`,`adc1`,`adc2`,`throttle`)"
            + " VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    public static final String TRIP_COLUMNS = "`trip_logs` (`id`,`startTime`,`endTime`,`startOdo`,`endOdo`,"
            + "`distance`,`maxSpeed`,`avgSpeed`,`startSoc`,`endSoc`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";

    public final int kind;

    public EntityInsertAdapter(BikeRoomDatabase database, int kind) {
        super(database);
        this.kind = kind;
    }

    /** The flag only tells this constructor apart from the two-argument one. */
    public EntityInsertAdapter(BikeRoomDatabase database, int kind, boolean distinct) {
        this(database, kind);
    }

    @Override
    public String createQuery() {
        switch (kind) {
            case 0:
                // OR ABORT makes the statement fail on an id that already exists, instead of
                // skipping the row as kinds 1 and 3 do.
                return "INSERT OR ABORT INTO " + BIKE_LOG_COLUMNS;
            case 1:
                return "INSERT OR IGNORE INTO " + BIKE_LOG_COLUMNS;
            case 2:
                return "INSERT OR ABORT INTO " + TRIP_COLUMNS;
            case 3:
                return "INSERT OR IGNORE INTO " + TRIP_COLUMNS;
            default:
                return "INSERT OR REPLACE INTO `SystemIdInfo` (`work_spec_id`,`generation`,`system_id`) VALUES (?,?,?)";
        }
    }

    public void bind(SQLiteStatement stmt, Object entity) {
        switch (kind) {
            case 0:
            case 1: {
                BikeLogEntity log = (BikeLogEntity) entity;
                // Bind positions follow BIKE_LOG_COLUMNS, where 1 is the id and 18 is
                // cellVoltages. Changing that column list means renumbering every bind below.
                stmt.bindLong(1, log.id);
                stmt.bindLong(2, log.timestamp);
                stmt.bindLong(3, log.speed);
                stmt.bindDouble(4, log.odo);
                stmt.bindDouble(5, log.voltage);
                stmt.bindDouble(6, log.current);
                stmt.bindDouble(7, log.soc);
                stmt.bindDouble(8, log.maxCharge);
                stmt.bindDouble(9, log.maxDischarge);
                stmt.bindDouble(10, log.tempBalanceReg);
                stmt.bindDouble(11, log.tempFet);
                stmt.bindDouble(12, log.tempPin1);
                stmt.bindDouble(13, log.tempPin2);
                stmt.bindDouble(14, log.tempPin3);
                stmt.bindDouble(15, log.tempPin4);
                stmt.bindDouble(16, log.tempMotor);
                stmt.bindDouble(17, log.tempController);
                // Cell voltages are stored as the text FontCallback produces. A null result is
                // bound as SQL NULL, which cellVoltages allows as the only nullable column.
                String cells = FontCallback.formatCellVoltages(log.cellVoltages);
                if (cells == null) {
                    stmt.bindNull(18);
                } else {
                    // This bindString takes the value first and the index second.
                    stmt.bindString(cells, 18);
                }
                stmt.bindDouble(19, log.adc1);
                stmt.bindDouble(20, log.adc2);
                stmt.bindDouble(21, log.throttle);
                return;
            }
            case 2:
            case 3: {
                TripEntity trip = (TripEntity) entity;
                // Positions follow TRIP_COLUMNS, from the id at 1 to endSoc at 10.
                stmt.bindLong(1, trip.id);
                stmt.bindLong(2, trip.startTime);
                stmt.bindLong(3, trip.endTime);
                stmt.bindDouble(4, trip.startOdo);
                stmt.bindDouble(5, trip.endOdo);
                stmt.bindDouble(6, trip.distance);
                stmt.bindDouble(7, trip.maxSpeed);
                stmt.bindDouble(8, trip.avgSpeed);
                stmt.bindDouble(9, trip.startSoc);
                stmt.bindDouble(10, trip.endSoc);
                return;
            }
            default: {
                SystemIdInfo info = (SystemIdInfo) entity;
                if (info.workSpecId == null) {
                    stmt.bindNull(1);
                } else {
                    // The work spec id goes to position 1; generation and system id follow at 2
                    // and 3.
                    stmt.bindString(info.workSpecId, 1);
                }
                stmt.bindLong(2, info.generation);
                stmt.bindLong(3, info.systemId);
                return;
            }
        }
    }

    /** Returns the new row id, or -1 when the row was skipped. */
    public long insertAndReturnId(Object entity) {
        // Every kind binds all of its parameters on each call. So values left on the shared
        // statement from an earlier insert are always overwritten.
        SQLiteStatement stmt = acquire();
        try {
            bind(stmt, entity);
            return stmt.executeInsert();
        } finally {
            // Releasing in finally returns the statement even when binding or the insert throws.
            release(stmt);
        }
    }

    public void insert(Object entity) {
        insertAndReturnId(entity);
    }

    /**
     * The elements must match this kind's entity class, or bind throws a ClassCastException.
     * Entities processed before that point have already been inserted.
     */
    public void insertAll(Iterable entities) {
        SQLiteStatement stmt = acquire();
        try {
            for (Object entity : entities) {
                bind(stmt, entity);
                // Row ids are discarded here. Use insertAndReturnId when the ids are needed.
                stmt.executeInsert();
            }
        } finally {
            release(stmt);
        }
    }
}
