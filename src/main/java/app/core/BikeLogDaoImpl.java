/*
 * Serves as one class for several unrelated jobs, using four untyped slots. Each constructor fills
 * `database`, `insertAdapter`, `deleteAdapter` and `updateAdapter` with different objects, and
 * each method casts them to the types it needs, so a method only works on an instance built by the
 * matching constructor. The data-access methods run bike_logs and SystemIdInfo SQL against the
 * database slot, with statements from the adapter slots. Writes run inside a transaction, and
 * cursors and pooled statements are released in finally blocks. Other members pick a histogram
 * threshold, wrap action-mode callbacks, order a dependency graph, check for app updates and drive
 * start-screen dialogs.
 */
package app.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import androidx.work.impl.model.SystemIdInfo;
import androidx.work.impl.model.SystemIdInfoDao;

import com.du.dtc.bike.R;
import com.du.dtc.bike.activity.StartActivity;
import com.du.dtc.bike.db.BikeLogDao;
import com.du.dtc.bike.db.BikeLogEntity;
import com.du.dtc.bike.model.FwVersionInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * An interface method from any of the three interfaces works only when the constructor stored the
 * types that method casts to; on any other instance the cast throws ClassCastException, or a null
 * slot throws NullPointerException.
 */
public final class BikeLogDaoImpl implements BikeLogDao, androidx.appcompat.view.ActionMode.Callback, SystemIdInfoDao {
    /**
     * Zero length, so the luminance constructor's starting buffer cannot hold data, and code that
     * needs room must put a new array in the slot.
     */
    public static final byte[] EMPTY_BYTES = new byte[0];

    // Shared slots; what each one holds depends on the constructor used.
    public final Object database;
    /**
     * Depending on the constructor, holds the insert adapter of either DAO, the Context for menu
     * and mode wrappers, the dependency edge map, the empty luminance buffer, a constraint
     * tracker, the executor dispatcher, the emoji codepoint chars, or the first string passed with
     * StartActivity; the update-check constructor leaves it null.
     */
    public Object insertAdapter;
    /**
     * Holds a SystemIdInfo delete statement or the bike-log batch insert adapter, the action-mode
     * wrapper list, the 32-bucket histogram, the network tracker, the main-thread Handler, the
     * update session, the emoji trie, or the second string. checkForUpdate and
     * startUpdateResolution treat null here as having no update session.
     */
    public Object deleteAdapter;
    /**
     * Holds the other delete statement of either DAO, the menu-wrapper cache, a HashSet or keyed
     * map, a constraint tracker, the main-thread executor, the install-state handler, the
     * Typeface, or the StartActivity that dialogs are built on.
     */
    public Object updateAdapter;

    public BikeLogDaoImpl(BikeRoomDatabase db, int kind) {
        // Only kind 6 builds the SystemIdInfo statements; any other value, for example 0 or 7,
        // falls through to the bike-log set.
        switch (kind) {
            case 6:
                // SystemIdInfo DAO
                database = db;
                insertAdapter = new EntityInsertAdapter(db, 4);
                // removeSystemIdInfo(String, int) acquires from deleteAdapter and
                // removeSystemIdInfo(String) from updateAdapter, so these adapter indices decide
                // which SQL each overload runs.
                deleteAdapter = new DeleteAdapter(db, 1);
                updateAdapter = new DeleteAdapter(db, 2);
                return;
            default:
                // bike log DAO
                database = db;
                insertAdapter = new EntityInsertAdapter(db, 0);
                // In the bike-log role this slot holds a second insert adapter, not a delete;
                // insertLogsIgnoreConflict uses it for batch inserts.
                deleteAdapter = new EntityInsertAdapter(db, 1, false);
                // deleteOlderThan acquires its statement from this adapter.
                updateAdapter = new DeleteAdapter(db, 0);
                return;
        }
    }

    // Picks a black point from a luminance histogram: finds the two peaks and
    // the deepest valley between them.
    public static int computeThreshold(int[] buckets) throws com.google.zxing.FormatException {
        // A zero-length array makes both peaks 0, so the distance check further down throws
        // FormatException.
        int numBuckets = buckets.length;
        int x = 0;
        int firstPeakSize = 0;
        int maxBucketCount = 0;
        int firstPeak = 0;
        for (int i = 0; i < numBuckets; i++) {
            int count = buckets[i];
            // Strict `>` keeps the lowest index when several buckets share the top count;
            // firstPeakSize and maxBucketCount end up equal and both hold the largest count.
            if (count > firstPeakSize) {
                firstPeak = i;
                firstPeakSize = count;
            }
            if (count > maxBucketCount) {
                maxBucketCount = count;
            }
        }
        int secondPeak = 0;
        int secondPeakScore = 0;
        for (; x < numBuckets; x++) {
            int distance = x - firstPeak;
            // Weighting by squared distance favours a second peak far from the first. With a peak
            // of 100 at bucket 5, bucket 25 with 40 scores 40*400=16000 and beats bucket 6 with
            // 90, which scores 90*1=90.
            int score = buckets[x] * distance * distance;
            if (score > secondPeakScore) {
                secondPeak = x;
                secondPeakScore = score;
            }
        }
        // order the peaks so that firstPeak is the higher index
        if (firstPeak <= secondPeak) {
            int swap = firstPeak;
            firstPeak = secondPeak;
            secondPeak = swap;
        }
        // With the 32 buckets of the luminance constructor the limit is 32/16=2, so peaks at 5 and
        // 7 throw while 5 and 25 go on. An all-zero histogram gives both peaks 0 and also throws.
        if (firstPeak - secondPeak <= numBuckets / 16) {
            throw com.google.zxing.FormatException.getFormatInstance();
        }
        // The search covers the buckets strictly between the peaks, for example 24 down to 6.
        // Because each score is at least 0 and bestValleyScore starts at -1, the first position
        // checked always becomes the first candidate.
        int position = firstPeak - 1;
        int bestValleyScore = -1;
        int bestValley = position;
        for (; position > secondPeak; position--) {
            int fromSecond = position - secondPeak;
            // Favours low buckets that are far from both peaks, with extra weight on distance from
            // the lower peak. For peaks 25 and 5 with max 100, an empty bucket 15 scores
            // 100*10*100=100000.
            int score = (maxBucketCount - buckets[position]) * ((firstPeak - position) * (fromSecond * fromSecond));
            if (score > bestValleyScore) {
                bestValley = position;
                bestValleyScore = score;
            }
        }
        // Turns the bucket index into a luminance value by multiplying by 8, so valley 15 returns
        // 120 and bucket 31 would return 248.
        return bestValley << 3;
    }

    @Override
    public void removeSystemIdInfo(ExecutionId id) {
        // Splits the id into work spec id and generation and uses the two-argument overload, so
        // both paths run the same statement.
        this.removeSystemIdInfo(id.workSpecId, id.generation);
    }

    @Override
    public SystemIdInfo getSystemIdInfo(final ExecutionId id) {
        // Delegates the same way to the two-argument query and returns its null when no row
        // matches.
        return this.getSystemIdInfo(id.workSpecId, id.generation);
    }

    @Override
    public void removeSystemIdInfo(final String workSpecId, final int generation) {
        BikeRoomDatabase db = (BikeRoomDatabase) this.database;
        db.assertNotSuspendingTransaction();
        SharedSQLiteStatement statement = (DeleteAdapter) this.deleteAdapter;
        // Acquires the shared statement from deleteAdapter before opening the transaction; a null
        // workSpecId is bound as SQL NULL and not as a string.
        SQLiteStatement stmt = statement.acquire();
        if (workSpecId == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(workSpecId, 1);
        }
        stmt.bindLong(2, generation);
        db.beginTransaction();
        try {
            stmt.step();
            db.setTransactionSuccessful();
        } finally {
            // The transaction ends and the statement is released in finally, so the pooled
            // statement goes back even when step throws and the transaction is not marked
            // successful.
            db.endTransaction();
            statement.release(stmt);
        }
    }

    @Override
    public boolean onPrepareActionMode(final androidx.appcompat.view.ActionMode mode, final Menu menu) {
        ActionModeWrapper wrapper = this.wrapActionMode(mode);
        ItemMap menus = (ItemMap) this.updateAdapter;
        Menu wrappedMenu = (Menu) menus.getOrDefault(menu, null);
        if (wrappedMenu == null) {
            wrappedMenu = new androidx.appcompat.view.menu.MenuWrapperICS((Context) this.insertAdapter, (androidx.core.internal.view.SupportMenu) menu);
            menus.put(menu, wrappedMenu);
        }

        return ((ActionMode.Callback) this.database).onPrepareActionMode(wrapper, wrappedMenu);
    }

    @Override
    public void deleteOlderThan(long timestamp) {
        BikeRoomDatabase db = (BikeRoomDatabase) this.database;
        db.assertNotSuspendingTransaction();
        // Uses the updateAdapter statement, which only the bike-log constructor fills with
        // DeleteAdapter(db, 0); the timestamp is the only bound argument.
        SQLiteStatement stmt = ((DeleteAdapter) this.updateAdapter).acquire();
        stmt.bindLong(1, timestamp);
        // The outer finally releases the statement even if beginTransaction itself throws, which
        // the single try of the SystemIdInfo deletes does not cover.
        try {
            db.beginTransaction();
            try {
                stmt.step();
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            ((DeleteAdapter) this.updateAdapter).release(stmt);
        }
    }

    @Override
    public ArrayList getWorkSpecIds() {
        // DISTINCT returns each work spec id once; the statement has no arguments, so the count
        // passed to acquire is 0.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT DISTINCT work_spec_id FROM SystemIdInfo", 0);
        BikeRoomDatabase db = (BikeRoomDatabase) this.database;
        db.assertNotSuspendingTransaction();
        Cursor _cursor = db.query(_statement, null);
        ArrayList _result;
        try {
            // Sized from the row count so adding rows does not grow the list; no rows yields an
            // empty list, not null.
            _result = new ArrayList(_cursor.getCount());

            while (_cursor.moveToNext()) {
                String _item;
                // A NULL column becomes a null entry in the list instead of being skipped.
                if (_cursor.isNull(0)) {
                    _item = null;
                } else {
                    _item = _cursor.getString(0);
                }

                _result.add(_item);
            }
        } finally {
            _cursor.close();
            _statement.release();
        }

        return _result;
    }

    @Override
    public void removeSystemIdInfo(final String workSpecId) {
        BikeRoomDatabase db = (BikeRoomDatabase) this.database;
        db.assertNotSuspendingTransaction();
        // Unlike the two-argument overload, this one takes the updateAdapter statement and binds
        // only the id, so the generation is not part of the match.
        SharedSQLiteStatement statement = (DeleteAdapter) this.updateAdapter;
        SQLiteStatement stmt = statement.acquire();
        if (workSpecId == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(workSpecId, 1);
        }
        db.beginTransaction();
        try {
            stmt.step();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            statement.release(stmt);
        }
    }

    @Override
    public SystemIdInfo getSystemIdInfo(String workSpecId, int generation) {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM SystemIdInfo WHERE work_spec_id=? AND generation=?", 2);
        if (workSpecId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(workSpecId, 1);
        }

        _statement.bindLong(2, generation);
        BikeRoomDatabase db = (BikeRoomDatabase) this.database;
        db.assertNotSuspendingTransaction();
        // Stays null when no row matches, and callers must handle that null.
        SystemIdInfo _result = null;
        Cursor _cursor = db.query(_statement, null);
        try {
            int _columnIndexOfWorkSpecId = BikeHelper.getColumnIndexOrThrow(_cursor, "work_spec_id");
            int _columnIndexOfGeneration = BikeHelper.getColumnIndexOrThrow(_cursor, "generation");
            int _columnIndexOfSystemId = BikeHelper.getColumnIndexOrThrow(_cursor, "system_id");
            // Reads only the first row even if several match; the SystemIdInfo constructor takes
            // generation and system id before the work spec id.
            if (_cursor.moveToFirst()) {
                String _tmpWorkSpecId = null;
                if (!_cursor.isNull(_columnIndexOfWorkSpecId)) {
                    _tmpWorkSpecId = _cursor.getString(_columnIndexOfWorkSpecId);
                }
                int _tmpGeneration = _cursor.getInt(_columnIndexOfGeneration);
                int _tmpSystemId = _cursor.getInt(_columnIndexOfSystemId);
                _result = new SystemIdInfo(_tmpGeneration, _tmpSystemId, _tmpWorkSpecId);
            }
        } finally {
            _cursor.close();
            _statement.release();
        }

        return _result;
    }

    @Override
    public List getAllLogsSync() {
        // Ascending timestamp order lets callers treat the list as a time series without sorting
        // it again.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM bike_logs ORDER BY timestamp ASC", 0);
        BikeRoomDatabase db = (BikeRoomDatabase) this.database;
        db.assertNotSuspendingTransaction();
        Cursor _cursor = db.query(_statement, null);
        ArrayList _result;
        try {
            // Column positions are looked up by name once, before the loop, so each row reads by
            // index and the code does not depend on the table's column order.
            int _cursorIndexOfId = BikeHelper.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfTimestamp = BikeHelper.getColumnIndexOrThrow(_cursor, "timestamp");
            int _cursorIndexOfSpeed = BikeHelper.getColumnIndexOrThrow(_cursor, "speed");
            int _cursorIndexOfOdo = BikeHelper.getColumnIndexOrThrow(_cursor, "odo");
            int _cursorIndexOfVoltage = BikeHelper.getColumnIndexOrThrow(_cursor, "voltage");
            int _cursorIndexOfCurrent = BikeHelper.getColumnIndexOrThrow(_cursor, "current");
            int _cursorIndexOfSoc = BikeHelper.getColumnIndexOrThrow(_cursor, "soc");
            int _cursorIndexOfMaxCharge = BikeHelper.getColumnIndexOrThrow(_cursor, "maxCharge");
            int _cursorIndexOfMaxDischarge = BikeHelper.getColumnIndexOrThrow(_cursor, "maxDischarge");
            int _cursorIndexOfTempBalanceReg = BikeHelper.getColumnIndexOrThrow(_cursor, "tempBalanceReg");
            int _cursorIndexOfTempFet = BikeHelper.getColumnIndexOrThrow(_cursor, "tempFet");
            int _cursorIndexOfTempPin1 = BikeHelper.getColumnIndexOrThrow(_cursor, "tempPin1");
            int _cursorIndexOfTempPin2 = BikeHelper.getColumnIndexOrThrow(_cursor, "tempPin2");
            int _cursorIndexOfTempPin3 = BikeHelper.getColumnIndexOrThrow(_cursor, "tempPin3");
            int _cursorIndexOfTempPin4 = BikeHelper.getColumnIndexOrThrow(_cursor, "tempPin4");
            int _cursorIndexOfTempMotor = BikeHelper.getColumnIndexOrThrow(_cursor, "tempMotor");
            int _cursorIndexOfTempController = BikeHelper.getColumnIndexOrThrow(_cursor, "tempController");
            int _cursorIndexOfCellVoltages = BikeHelper.getColumnIndexOrThrow(_cursor, "cellVoltages");
            int _cursorIndexOfAdc1 = BikeHelper.getColumnIndexOrThrow(_cursor, "adc1");
            int _cursorIndexOfAdc2 = BikeHelper.getColumnIndexOrThrow(_cursor, "adc2");
            int _cursorIndexOfThrottle = BikeHelper.getColumnIndexOrThrow(_cursor, "throttle");
            _result = new ArrayList(_cursor.getCount());

            while (_cursor.moveToNext()) {
                BikeLogEntity _item = new BikeLogEntity();
                _item.id = _cursor.getLong(_cursorIndexOfId);
                _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                _item.speed = _cursor.getInt(_cursorIndexOfSpeed);
                _item.odo = _cursor.getDouble(_cursorIndexOfOdo);
                _item.voltage = _cursor.getDouble(_cursorIndexOfVoltage);
                _item.current = _cursor.getDouble(_cursorIndexOfCurrent);
                _item.soc = _cursor.getDouble(_cursorIndexOfSoc);
                // maxCharge and maxDischarge are read as float, speed as int and the other
                // measures as double, so the entity field types must stay in step with these
                // getters.
                _item.maxCharge = _cursor.getFloat(_cursorIndexOfMaxCharge);
                _item.maxDischarge = _cursor.getFloat(_cursorIndexOfMaxDischarge);
                _item.tempBalanceReg = _cursor.getDouble(_cursorIndexOfTempBalanceReg);
                _item.tempFet = _cursor.getDouble(_cursorIndexOfTempFet);
                _item.tempPin1 = _cursor.getDouble(_cursorIndexOfTempPin1);
                _item.tempPin2 = _cursor.getDouble(_cursorIndexOfTempPin2);
                _item.tempPin3 = _cursor.getDouble(_cursorIndexOfTempPin3);
                _item.tempPin4 = _cursor.getDouble(_cursorIndexOfTempPin4);
                _item.tempMotor = _cursor.getDouble(_cursorIndexOfTempMotor);
                _item.tempController = _cursor.getDouble(_cursorIndexOfTempController);
                String _tmp;
                // Only cellVoltages is null-checked, because it is the one text column; the null
                // or raw string goes to parseCellVoltages, which builds the entity's value.
                if (_cursor.isNull(_cursorIndexOfCellVoltages)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfCellVoltages);
                }

                _item.cellVoltages = FontCallback.parseCellVoltages(_tmp);
                _item.adc1 = _cursor.getDouble(_cursorIndexOfAdc1);
                _item.adc2 = _cursor.getDouble(_cursorIndexOfAdc2);
                _item.throttle = _cursor.getDouble(_cursorIndexOfThrottle);
                _result.add(_item);
            }
        } finally {
            _cursor.close();
            _statement.release();
        }

        return _result;
    }

    @Override
    public List getLogsByTimeRange(long startSecs, long endSecs) {
        // Both bounds are inclusive: start 100 and end 200 return rows stamped 100 and 200, and
        // start greater than end gives an empty list.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM bike_logs WHERE timestamp >= ? AND timestamp <= ? ORDER BY timestamp ASC", 2);
        _statement.bindLong(1, startSecs);
        _statement.bindLong(2, endSecs);
        BikeRoomDatabase db = (BikeRoomDatabase) this.database;
        db.assertNotSuspendingTransaction();
        Cursor _cursor = db.query(_statement, null);
        ArrayList _result;
        try {
            int _cursorIndexOfId = BikeHelper.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfTimestamp = BikeHelper.getColumnIndexOrThrow(_cursor, "timestamp");
            int _cursorIndexOfSpeed = BikeHelper.getColumnIndexOrThrow(_cursor, "speed");
            int _cursorIndexOfOdo = BikeHelper.getColumnIndexOrThrow(_cursor, "odo");
            int _cursorIndexOfVoltage = BikeHelper.getColumnIndexOrThrow(_cursor, "voltage");
            int _cursorIndexOfCurrent = BikeHelper.getColumnIndexOrThrow(_cursor, "current");
            int _cursorIndexOfSoc = BikeHelper.getColumnIndexOrThrow(_cursor, "soc");
            int _cursorIndexOfMaxCharge = BikeHelper.getColumnIndexOrThrow(_cursor, "maxCharge");
            int _cursorIndexOfMaxDischarge = BikeHelper.getColumnIndexOrThrow(_cursor, "maxDischarge");
            int _cursorIndexOfTempBalanceReg = BikeHelper.getColumnIndexOrThrow(_cursor, "tempBalanceReg");
            int _cursorIndexOfTempFet = BikeHelper.getColumnIndexOrThrow(_cursor, "tempFet");
            int _cursorIndexOfTempPin1 = BikeHelper.getColumnIndexOrThrow(_cursor, "tempPin1");
            int _cursorIndexOfTempPin2 = BikeHelper.getColumnIndexOrThrow(_cursor, "tempPin2");
            int _cursorIndexOfTempPin3 = BikeHelper.getColumnIndexOrThrow(_cursor, "tempPin3");
            int _cursorIndexOfTempPin4 = BikeHelper.getColumnIndexOrThrow(_cursor, "tempPin4");
            int _cursorIndexOfTempMotor = BikeHelper.getColumnIndexOrThrow(_cursor, "tempMotor");
            int _cursorIndexOfTempController = BikeHelper.getColumnIndexOrThrow(_cursor, "tempController");
            int _cursorIndexOfCellVoltages = BikeHelper.getColumnIndexOrThrow(_cursor, "cellVoltages");
            int _cursorIndexOfAdc1 = BikeHelper.getColumnIndexOrThrow(_cursor, "adc1");
            int _cursorIndexOfAdc2 = BikeHelper.getColumnIndexOrThrow(_cursor, "adc2");
            int _cursorIndexOfThrottle = BikeHelper.getColumnIndexOrThrow(_cursor, "throttle");
            _result = new ArrayList(_cursor.getCount());

            while (_cursor.moveToNext()) {
                BikeLogEntity _item = new BikeLogEntity();
                _item.id = _cursor.getLong(_cursorIndexOfId);
                _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                _item.speed = _cursor.getInt(_cursorIndexOfSpeed);
                _item.odo = _cursor.getDouble(_cursorIndexOfOdo);
                _item.voltage = _cursor.getDouble(_cursorIndexOfVoltage);
                _item.current = _cursor.getDouble(_cursorIndexOfCurrent);
                _item.soc = _cursor.getDouble(_cursorIndexOfSoc);
                _item.maxCharge = _cursor.getFloat(_cursorIndexOfMaxCharge);
                _item.maxDischarge = _cursor.getFloat(_cursorIndexOfMaxDischarge);
                _item.tempBalanceReg = _cursor.getDouble(_cursorIndexOfTempBalanceReg);
                _item.tempFet = _cursor.getDouble(_cursorIndexOfTempFet);
                _item.tempPin1 = _cursor.getDouble(_cursorIndexOfTempPin1);
                _item.tempPin2 = _cursor.getDouble(_cursorIndexOfTempPin2);
                _item.tempPin3 = _cursor.getDouble(_cursorIndexOfTempPin3);
                _item.tempPin4 = _cursor.getDouble(_cursorIndexOfTempPin4);
                _item.tempMotor = _cursor.getDouble(_cursorIndexOfTempMotor);
                _item.tempController = _cursor.getDouble(_cursorIndexOfTempController);
                String _tmp;
                if (_cursor.isNull(_cursorIndexOfCellVoltages)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfCellVoltages);
                }

                _item.cellVoltages = FontCallback.parseCellVoltages(_tmp);
                _item.adc1 = _cursor.getDouble(_cursorIndexOfAdc1);
                _item.adc2 = _cursor.getDouble(_cursorIndexOfAdc2);
                _item.throttle = _cursor.getDouble(_cursorIndexOfThrottle);
                _result.add(_item);
            }
        } finally {
            _cursor.close();
            _statement.release();
        }

        return _result;
    }

    @Override
    public int getLogsCountSince(long startSecs) {
        // COUNT(id) ignores rows whose id is NULL, and the bound start time is inclusive.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(id) FROM bike_logs WHERE timestamp >= ?", 1);
        _statement.bindLong(1, startSecs);
        BikeRoomDatabase db = (BikeRoomDatabase) this.database;
        db.assertNotSuspendingTransaction();
        Cursor _cursor = db.query(_statement, null);
        try {
            // Falls back to 0 when the cursor has no first row, so the method does not throw on an
            // empty result.
            return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List getLogsSince(long startTime) {
        // Same row mapping as getAllLogsSync, limited to rows at or after startTime, inclusive.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM bike_logs WHERE timestamp >= ? ORDER BY timestamp ASC", 1);
        _statement.bindLong(1, startTime);
        BikeRoomDatabase db = (BikeRoomDatabase) this.database;
        db.assertNotSuspendingTransaction();
        Cursor _cursor = db.query(_statement, null);
        ArrayList _result;
        try {
            int _cursorIndexOfId = BikeHelper.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfTimestamp = BikeHelper.getColumnIndexOrThrow(_cursor, "timestamp");
            int _cursorIndexOfSpeed = BikeHelper.getColumnIndexOrThrow(_cursor, "speed");
            int _cursorIndexOfOdo = BikeHelper.getColumnIndexOrThrow(_cursor, "odo");
            int _cursorIndexOfVoltage = BikeHelper.getColumnIndexOrThrow(_cursor, "voltage");
            int _cursorIndexOfCurrent = BikeHelper.getColumnIndexOrThrow(_cursor, "current");
            int _cursorIndexOfSoc = BikeHelper.getColumnIndexOrThrow(_cursor, "soc");
            int _cursorIndexOfMaxCharge = BikeHelper.getColumnIndexOrThrow(_cursor, "maxCharge");
            int _cursorIndexOfMaxDischarge = BikeHelper.getColumnIndexOrThrow(_cursor, "maxDischarge");
            int _cursorIndexOfTempBalanceReg = BikeHelper.getColumnIndexOrThrow(_cursor, "tempBalanceReg");
            int _cursorIndexOfTempFet = BikeHelper.getColumnIndexOrThrow(_cursor, "tempFet");
            int _cursorIndexOfTempPin1 = BikeHelper.getColumnIndexOrThrow(_cursor, "tempPin1");
            int _cursorIndexOfTempPin2 = BikeHelper.getColumnIndexOrThrow(_cursor, "tempPin2");
            int _cursorIndexOfTempPin3 = BikeHelper.getColumnIndexOrThrow(_cursor, "tempPin3");
            int _cursorIndexOfTempPin4 = BikeHelper.getColumnIndexOrThrow(_cursor, "tempPin4");
            int _cursorIndexOfTempMotor = BikeHelper.getColumnIndexOrThrow(_cursor, "tempMotor");
            int _cursorIndexOfTempController = BikeHelper.getColumnIndexOrThrow(_cursor, "tempController");
            int _cursorIndexOfCellVoltages = BikeHelper.getColumnIndexOrThrow(_cursor, "cellVoltages");
            int _cursorIndexOfAdc1 = BikeHelper.getColumnIndexOrThrow(_cursor, "adc1");
            int _cursorIndexOfAdc2 = BikeHelper.getColumnIndexOrThrow(_cursor, "adc2");
            int _cursorIndexOfThrottle = BikeHelper.getColumnIndexOrThrow(_cursor, "throttle");
            _result = new ArrayList(_cursor.getCount());

            while (_cursor.moveToNext()) {
                BikeLogEntity _item = new BikeLogEntity();
                _item.id = _cursor.getLong(_cursorIndexOfId);
                _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                _item.speed = _cursor.getInt(_cursorIndexOfSpeed);
                _item.odo = _cursor.getDouble(_cursorIndexOfOdo);
                _item.voltage = _cursor.getDouble(_cursorIndexOfVoltage);
                _item.current = _cursor.getDouble(_cursorIndexOfCurrent);
                _item.soc = _cursor.getDouble(_cursorIndexOfSoc);
                _item.maxCharge = _cursor.getFloat(_cursorIndexOfMaxCharge);
                _item.maxDischarge = _cursor.getFloat(_cursorIndexOfMaxDischarge);
                _item.tempBalanceReg = _cursor.getDouble(_cursorIndexOfTempBalanceReg);
                _item.tempFet = _cursor.getDouble(_cursorIndexOfTempFet);
                _item.tempPin1 = _cursor.getDouble(_cursorIndexOfTempPin1);
                _item.tempPin2 = _cursor.getDouble(_cursorIndexOfTempPin2);
                _item.tempPin3 = _cursor.getDouble(_cursorIndexOfTempPin3);
                _item.tempPin4 = _cursor.getDouble(_cursorIndexOfTempPin4);
                _item.tempMotor = _cursor.getDouble(_cursorIndexOfTempMotor);
                _item.tempController = _cursor.getDouble(_cursorIndexOfTempController);
                String _tmp;
                if (_cursor.isNull(_cursorIndexOfCellVoltages)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfCellVoltages);
                }

                _item.cellVoltages = FontCallback.parseCellVoltages(_tmp);
                _item.adc1 = _cursor.getDouble(_cursorIndexOfAdc1);
                _item.adc2 = _cursor.getDouble(_cursorIndexOfAdc2);
                _item.throttle = _cursor.getDouble(_cursorIndexOfThrottle);
                _result.add(_item);
            }
        } finally {
            _cursor.close();
            _statement.release();
        }

        return _result;
    }

    @Override
    public List getLogsSincePaginated(long startTime, int limit, int offset) {
        // LIMIT 50 OFFSET 100 returns the 101st to 150th matching rows. The query sets no order
        // among rows with the same timestamp, so such rows may fall on either side of a page edge.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM bike_logs WHERE timestamp >= ? ORDER BY timestamp ASC LIMIT ? OFFSET ?", 3);
        _statement.bindLong(1, startTime);
        _statement.bindLong(2, limit);
        _statement.bindLong(3, offset);
        BikeRoomDatabase db = (BikeRoomDatabase) this.database;
        db.assertNotSuspendingTransaction();
        Cursor _cursor = db.query(_statement, null);
        ArrayList _result;
        try {
            int _cursorIndexOfId = BikeHelper.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfTimestamp = BikeHelper.getColumnIndexOrThrow(_cursor, "timestamp");
            int _cursorIndexOfSpeed = BikeHelper.getColumnIndexOrThrow(_cursor, "speed");
            int _cursorIndexOfOdo = BikeHelper.getColumnIndexOrThrow(_cursor, "odo");
            int _cursorIndexOfVoltage = BikeHelper.getColumnIndexOrThrow(_cursor, "voltage");
            int _cursorIndexOfCurrent = BikeHelper.getColumnIndexOrThrow(_cursor, "current");
            int _cursorIndexOfSoc = BikeHelper.getColumnIndexOrThrow(_cursor, "soc");
            int _cursorIndexOfMaxCharge = BikeHelper.getColumnIndexOrThrow(_cursor, "maxCharge");
            int _cursorIndexOfMaxDischarge = BikeHelper.getColumnIndexOrThrow(_cursor, "maxDischarge");
            int _cursorIndexOfTempBalanceReg = BikeHelper.getColumnIndexOrThrow(_cursor, "tempBalanceReg");
            int _cursorIndexOfTempFet = BikeHelper.getColumnIndexOrThrow(_cursor, "tempFet");
            int _cursorIndexOfTempPin1 = BikeHelper.getColumnIndexOrThrow(_cursor, "tempPin1");
            int _cursorIndexOfTempPin2 = BikeHelper.getColumnIndexOrThrow(_cursor, "tempPin2");
            int _cursorIndexOfTempPin3 = BikeHelper.getColumnIndexOrThrow(_cursor, "tempPin3");
            int _cursorIndexOfTempPin4 = BikeHelper.getColumnIndexOrThrow(_cursor, "tempPin4");
            int _cursorIndexOfTempMotor = BikeHelper.getColumnIndexOrThrow(_cursor, "tempMotor");
            int _cursorIndexOfTempController = BikeHelper.getColumnIndexOrThrow(_cursor, "tempController");
            int _cursorIndexOfCellVoltages = BikeHelper.getColumnIndexOrThrow(_cursor, "cellVoltages");
            int _cursorIndexOfAdc1 = BikeHelper.getColumnIndexOrThrow(_cursor, "adc1");
            int _cursorIndexOfAdc2 = BikeHelper.getColumnIndexOrThrow(_cursor, "adc2");
            int _cursorIndexOfThrottle = BikeHelper.getColumnIndexOrThrow(_cursor, "throttle");
            _result = new ArrayList(_cursor.getCount());

            while (_cursor.moveToNext()) {
                BikeLogEntity _item = new BikeLogEntity();
                _item.id = _cursor.getLong(_cursorIndexOfId);
                _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                _item.speed = _cursor.getInt(_cursorIndexOfSpeed);
                _item.odo = _cursor.getDouble(_cursorIndexOfOdo);
                _item.voltage = _cursor.getDouble(_cursorIndexOfVoltage);
                _item.current = _cursor.getDouble(_cursorIndexOfCurrent);
                _item.soc = _cursor.getDouble(_cursorIndexOfSoc);
                _item.maxCharge = _cursor.getFloat(_cursorIndexOfMaxCharge);
                _item.maxDischarge = _cursor.getFloat(_cursorIndexOfMaxDischarge);
                _item.tempBalanceReg = _cursor.getDouble(_cursorIndexOfTempBalanceReg);
                _item.tempFet = _cursor.getDouble(_cursorIndexOfTempFet);
                _item.tempPin1 = _cursor.getDouble(_cursorIndexOfTempPin1);
                _item.tempPin2 = _cursor.getDouble(_cursorIndexOfTempPin2);
                _item.tempPin3 = _cursor.getDouble(_cursorIndexOfTempPin3);
                _item.tempPin4 = _cursor.getDouble(_cursorIndexOfTempPin4);
                _item.tempMotor = _cursor.getDouble(_cursorIndexOfTempMotor);
                _item.tempController = _cursor.getDouble(_cursorIndexOfTempController);
                String _tmp;
                if (_cursor.isNull(_cursorIndexOfCellVoltages)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfCellVoltages);
                }

                _item.cellVoltages = FontCallback.parseCellVoltages(_tmp);
                _item.adc1 = _cursor.getDouble(_cursorIndexOfAdc1);
                _item.adc2 = _cursor.getDouble(_cursorIndexOfAdc2);
                _item.throttle = _cursor.getDouble(_cursorIndexOfThrottle);
                _result.add(_item);
            }
        } finally {
            _cursor.close();
            _statement.release();
        }

        return _result;
    }

    @Override
    public void onDestroyActionMode(final androidx.appcompat.view.ActionMode mode) {
        // Looks up or creates the wrapper so the callback sees the same wrapper object it got in
        // onCreateActionMode for this mode.
        ActionModeWrapper wrapper = this.wrapActionMode(mode);
        ((ActionMode.Callback) this.database).onDestroyActionMode(wrapper);
    }

    @Override
    public void insertSystemIdInfo(SystemIdInfo info) {
        BikeRoomDatabase db = (BikeRoomDatabase) this.database;
        db.assertNotSuspendingTransaction();
        // The single insert runs in its own transaction, which commits only if insert returns
        // without throwing.
        db.beginTransaction();
        try {
            ((EntityInsertAdapter) this.insertAdapter).insert(info);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void insertLog(BikeLogEntity log) {
        BikeRoomDatabase db = (BikeRoomDatabase) this.database;
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            ((EntityInsertAdapter) this.insertAdapter).insert(log);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The whole list goes through the adapter in one transaction, so an exception from any row
     * leaves none of them committed.
     */
    @Override
    public void insertLogsIgnoreConflict(List<BikeLogEntity> logs) {
        BikeRoomDatabase db = (BikeRoomDatabase) this.database;
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            ((EntityInsertAdapter) this.deleteAdapter).insertAll(logs);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public boolean onActionItemClicked(androidx.appcompat.view.ActionMode mode, MenuItem item) {
        ActionModeWrapper wrapper = this.wrapActionMode(mode);
        // Menu items are wrapped anew on every click, unlike menus, which are cached in
        // updateAdapter.
        MenuItem wrappedItem = new androidx.appcompat.view.menu.MenuItemWrapperICS((Context) this.insertAdapter, (androidx.core.internal.view.SupportMenuItem) item);
        return ((ActionMode.Callback) this.database).onActionItemClicked(wrapper, wrappedItem);
    }

    public void checkForUpdate() {
        // A null session, as the update constructor leaves it when Play services are missing,
        // reports up to date right away; a null controller makes this a no-op.
        if (this.deleteAdapter == null) {
            if (this.insertAdapter != null) {
                ((UpdatePromptController) this.insertAdapter).onUpToDate();
            }

        } else {
            try {
                // Registers listener variant 0 as a success listener and variant 1 as a second
                // listener, both on the main dispatcher, and calls start after each registration.
                TaskHandle task = ((BleSession) this.deleteAdapter).open();
                UpdateCheckListener listener = new UpdateCheckListener(this, 0);
                task.channel.register(new ListenerHolder(Dispatchers.main, (TaskSuccessListener) listener));
                task.start();
                listener = new UpdateCheckListener(this, 1);
                task.channel.register(new ListenerHolder(Dispatchers.main, listener));
                task.start();
            } catch (Throwable e) {
                e.getMessage();
                if (this.insertAdapter != null) {
                    ((UpdatePromptController) this.insertAdapter).onUpToDate();
                }
            }

        }
    }

    @Override
    public boolean onCreateActionMode(final androidx.appcompat.view.ActionMode mode, final Menu menu) {
        // Reuses the wrapper for this mode and caches one MenuWrapperICS per support menu in the
        // ItemMap, so create and prepare hand the framework callback the same Menu object.
        ActionModeWrapper wrapper = this.wrapActionMode(mode);
        ItemMap menus = (ItemMap) this.updateAdapter;
        Menu wrappedMenu = (Menu) menus.getOrDefault(menu, null);
        if (wrappedMenu == null) {
            wrappedMenu = new androidx.appcompat.view.menu.MenuWrapperICS((Context) this.insertAdapter, (androidx.core.internal.view.SupportMenu) menu);
            menus.put(menu, wrappedMenu);
        }

        return ((ActionMode.Callback) this.database).onCreateActionMode(wrapper, wrappedMenu);
    }

    /**
     * Depth-first post-order over the edge map in insertAdapter. Each node lands in result only
     * after all nodes it points to. With A to [B] and B to [C], visiting A gives [C, B, A].
     */
    public void topologicalVisit(Object node, ArrayList result, HashSet visiting) {
        // Nodes already in result are skipped, so a dependency shared by several nodes is added
        // once.
        if (!result.contains(node)) {
            // `visiting` holds the current path; meeting a node on it again, as in A to B to A,
            // means a cycle.
            if (visiting.contains(node)) {
                throw new RuntimeException("This graph contains cyclic dependencies");
            } else {
                visiting.add(node);
                // A node with no entry in the map is a leaf and is added directly.
                ArrayList edges = (ArrayList) ((ItemMap) this.insertAdapter).getOrDefault(node, null);
                if (edges != null) {
                    int size = edges.size();

                    for (int i = 0; i < size; ++i) {
                        this.topologicalVisit(edges.get(i), result, visiting);
                    }
                }

                // The node leaves the path before it joins result, so a later visit from another
                // branch finds it in result and does not report a false cycle.
                visiting.remove(node);
                result.add(node);
            }
        }
    }

    public void executeTask(Runnable runnable) {
        ((SerialExecutor) this.database).execute(runnable);
    }

    public ActionModeWrapper wrapActionMode(final androidx.appcompat.view.ActionMode mode) {
        ArrayList wrappers = (ArrayList) this.deleteAdapter;
        int size = wrappers.size();

        for (int i = 0; i < size; ++i) {
            ActionModeWrapper wrapper = (ActionModeWrapper) wrappers.get(i);
            // Compares by identity, so only the exact mode object matches; null entries in the
            // list are skipped.
            if (wrapper != null && wrapper.target == mode) {
                return wrapper;
            }
        }

        // A mode with no match gets a new wrapper that is appended and reused on the next
        // callbacks for the same mode.
        ActionModeWrapper wrapper = new ActionModeWrapper((Context) this.insertAdapter, mode);
        wrappers.add(wrapper);
        return wrapper;
    }

    public boolean isUpdateAvailable() {
        SharedPreferences prefs = (SharedPreferences) this.database;
        // The "update_available" flag is removed whenever present and plays no part in the result.
        if (prefs.contains("update_available")) {
            prefs.edit().remove("update_available").apply();
        }

        int availableVersion = prefs.getInt("available_version_code", -1);
        // A missing key gives -1 and so false; a stored 104 returns true and 103 returns false.
        return availableVersion > 103;
    }

    public void showDeviceError(String message) {
        ((ProgressDialog) this.database).dismiss();
        AlertDialogBuilder builder = new AlertDialogBuilder((StartActivity) this.updateAdapter);
        builder.setTitle(R.string.dialog_title_device_error);
        builder.params.message = message;
        // A null listener means the button only closes the dialog.
        builder.setPositiveButton(R.string.dialog_btn_understood, null);
        builder.show();
    }

    public void onFirmwareVersionLoaded(FwVersionInfo info) {
        ((ProgressDialog) this.database).dismiss();
        StartActivity activity = (StartActivity) this.updateAdapter;
        // The firmware info is published on the repository's vehicleLive value, so observers get
        // it before the connection-mode dialog opens.
        BleManager bleManager = activity.bikeRepository;
        Looper looper = Looper.myLooper();
        Looper mainLooper = Looper.getMainLooper();
        LiveValue vehicleLive = bleManager.vehicleLive;
        // setValue is called when already on the main looper thread and postValue from any other thread. The
        // choice depends only on the calling thread.
        if (looper == mainLooper) {
            vehicleLive.setValue(info);
        } else {
            vehicleLive.postValue(info);
        }

        // Shows the dialog with the two strings stored at construction, in the same order.
        activity.showConnectionModeDialog((String) this.insertAdapter, (String) this.deleteAdapter);
    }

    public void startUpdateResolution(Activity activity, ResolutionRequest request, int resultCode) {
        // Without an update session there is nothing to resolve, so the call returns without
        // touching the activity.
        if (this.deleteAdapter == null) {
            return;
        }

        try {
            ResolutionResult result = ResolutionResult.fromCode(resultCode);
            // Needs a non-null activity and request, a resolution for the given result code, and
            // no request already in flight.
            if (activity != null && request != null && request.getResolution(result) != null && !request.pending) {
                // Marks the request as pending before launching, so a second call while the first
                // resolution is open does not launch it again.
                request.pending = true;
                // The result comes back to the activity under request code 1001 with no fill-in
                // intent and no flag changes.
                activity.startIntentSenderForResult(request.getResolution(result).getIntentSender(), 1001, null, 0, 0, 0, null);
            }
        } catch (IntentSender.SendIntentException e) {
            if (insertAdapter != null) {
                ((UpdatePromptController) insertAdapter).showError(e.getMessage());
            }
        } catch (Throwable t) {
            t.getMessage();
            if (insertAdapter != null) {
                ((UpdatePromptController) insertAdapter).showError("Không thể mở giao diện cập nhật từ Google Play");
            }
        }
    }

    /**
     * The source goes in database, and the 32-int histogram in deleteAdapter matches
     * computeThreshold, where 32 buckets give a minimum peak gap of 2 and a top result of 248.
     */
    public BikeLogDaoImpl(com.google.zxing.LuminanceSource source) {
        database = source;
        insertAdapter = EMPTY_BYTES;
        deleteAdapter = new int[32];
    }

    public BikeLogDaoImpl(Context context, BikeLogDaoImpl taskExecutor) {
        // Each tracker gets the application context, not the passed context, along with the shared
        // task executor.
        Context applicationContext = context.getApplicationContext();
        ConstraintTracker tracker0 = new ConstraintTracker(applicationContext, taskExecutor, 0);
        Context applicationContext1 = context.getApplicationContext();
        ConstraintTracker tracker1 = new ConstraintTracker(applicationContext1, taskExecutor, 1);
        Context applicationContext2 = context.getApplicationContext();
        int trackerMode = android.os.Build.VERSION.SDK_INT;
        NetworkStateTracker networkTracker = new NetworkStateTracker(applicationContext2, taskExecutor);
        Context applicationContext3 = context.getApplicationContext();
        ConstraintTracker tracker2 = new ConstraintTracker(applicationContext3, taskExecutor, 2);
        // The trackers built with modes 0, 1 and 2 go to database, insertAdapter and
        // updateAdapter, and the network tracker to deleteAdapter.
        database = tracker0;
        insertAdapter = tracker1;
        deleteAdapter = networkTracker;
        updateAdapter = tracker2;
    }

    public BikeLogDaoImpl(int kind) {
        switch (kind) {
            // Kind 8 fills the slots with keyed and sparse maps; any other value builds the pool,
            // edge map, list and set.
            case 8:
                database = new KeyedArrayMap();
                insertAdapter = new SparseArray<>();
                deleteAdapter = new LongKeyedArray();
                updateAdapter = new KeyedArrayMap();
                return;
            default:
                database = new ObjectPool(10);
                // This ItemMap is the node-to-edges map that topologicalVisit reads.
                insertAdapter = new ItemMap();
                deleteAdapter = new ArrayList<>();
                updateAdapter = new HashSet<>();
                return;
        }
    }

    public BikeLogDaoImpl(ExecutorService service) {
        deleteAdapter = new Handler(Looper.getMainLooper());
        updateAdapter = new MainThreadExecutor(this);
        // database must be set before the dispatcher is built, because the next line reads it; the
        // dispatcher and executeTask then share one serial queue.
        database = new SerialExecutor(service);
        insertAdapter = new ExecutorDispatcher((SerialExecutor) database);
    }

    public BikeLogDaoImpl(Context context) {
        this.updateAdapter = new InstallStateHandler(this);
        // The preferences file is opened in MODE_PRIVATE and is the only slot isUpdateAvailable
        // reads.
        database = context.getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE);
        // the update session is only created when Google Play services are available
        try {
            // Reflection lets the code check Play services when the class is absent at runtime; a
            // missing class, a non-zero status or any reflection error returns with deleteAdapter
            // null.
            Class<?> availabilityClass = Class.forName("com.google.android.gms.common.GoogleApiAvailability");
            Object availability = availabilityClass.getMethod("getInstance", (Class<?>[]) null).invoke(null, (Object[]) null);
            if (((Integer) availabilityClass.getMethod("isGooglePlayServicesAvailable", Context.class).invoke(availability, context)).intValue()
                    != 0) {
                return;
            }
        } catch (ClassNotFoundException e) {
            return;
        } catch (Exception e) {
            e.getMessage();
            return;
        }
        try {
            // A failure here also leaves deleteAdapter null, so checkForUpdate reports up to date
            // and startUpdateResolution does nothing.
            deleteAdapter = BikeHelper.getNetworkQueue(context);
        } catch (Throwable e) {
            e.getMessage();
            deleteAdapter = null;
        }
    }

    public BikeLogDaoImpl(Typeface typeface, MetadataTable metadataList) {
        this.updateAdapter = typeface;
        database = metadataList;
        deleteAdapter = new EmojiTrie(1024);
        // Field 6 is a vector: its start is the stored int plus its own position, and its first
        // int is the entry count; a zero offset means no vector and a count of 0.
        int listOffset = metadataList.fieldOffset(6);
        int count;
        if (listOffset != 0) {
            int vectorPosition = listOffset + metadataList.position;
            int vectorStart = metadataList.buffer.getInt(vectorPosition) + vectorPosition;
            count = metadataList.buffer.getInt(vectorStart);
        } else {
            count = 0;
        }
        // Two chars per entry leaves room for a surrogate pair from Character.toChars. A count of
        // 3 gives 6 chars, and entry 1 writes from index 2.
        insertAdapter = new char[count * 2];
        int listOffset1 = metadataList.fieldOffset(6);
        int itemCount;
        if (listOffset1 != 0) {
            int vectorPosition = listOffset1 + metadataList.position;
            int vectorStart = metadataList.buffer.getInt(vectorPosition) + vectorPosition;
            itemCount = metadataList.buffer.getInt(vectorStart);
        } else {
            itemCount = 0;
        }
        // The count is read a second time with the same arithmetic, so it matches the array size
        // and the writes stay in range.
        for (int index = 0; index < itemCount; index++) {
            EmojiMetadata metadata = new EmojiMetadata(this, index);
            MetadataTable item = metadata.getMetadataItem();
            int idOffset = item.fieldOffset(4);
            // Field 4 gives the codepoint, and a zero offset means the field is absent, giving
            // codepoint 0.
            int codepoint = idOffset != 0 ? item.buffer.getInt(idOffset + item.position) : 0;
            int charIndex = index * 2;
            Character.toChars(codepoint, (char[]) insertAdapter, charIndex);
            // Each entry must have at least one codepoint before it is added; the trie gets the
            // range from 0 to the last codepoint index.
            BikeHelper.requireCondition("invalid metadata codepoint length", metadata.getCodepointsLength() > 0);
            int end = metadata.getCodepointsLength() - 1;
            ((EmojiTrie) deleteAdapter).put(metadata, 0, end);
        }
    }

    public BikeLogDaoImpl(Context context, ActionMode.Callback callback) {
        // The Context builds every menu, item and mode wrapper, and the callback in database
        // receives all wrapped calls.
        this.insertAdapter = context;
        database = callback;
        deleteAdapter = new ArrayList<>();
        updateAdapter = new ItemMap();
    }

    /**
     * showDeviceError and onFirmwareVersionLoaded use these fields: the dialog to dismiss, the
     * activity to build on, and the two strings for the connection-mode dialog.
     */
    public BikeLogDaoImpl(StartActivity activity, ProgressDialog dialog, String firstValue, String secondValue) {
        this.updateAdapter = activity;
        database = dialog;
        this.insertAdapter = firstValue;
        this.deleteAdapter = secondValue;
    }
}
