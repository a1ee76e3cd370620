package app.core;

import androidx.arch.core.internal.SafeIterableMap;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Tracks writes to the database's tables with temporary triggers that flag a row per table in
 * room_table_modification_log. After each write transaction the refresh task (TaskRunnable 7)
 * reads and clears the flags and tells the observers of the changed tables.
 */
public final class InvalidationTracker {
    public static final String[] TRIGGERS = {"UPDATE", "DELETE", "INSERT"};

    public final BikeRoomDatabase database;
    public final String[] tableNames;
    public final HashMap<String, Integer> tableIdLookup = new HashMap<>();
    public final AtomicBoolean pendingRefresh = new AtomicBoolean(false);
    public volatile boolean initialized;
    /** clears the flags once they are read */
    public volatile SQLiteStatement callback;
    public final SafeIterableMap<InvalidationCallback, InvalidationObserver> observers = new SafeIterableMap<>();
    public final TaskRunnable refreshRunnable = new TaskRunnable(7, this);

    /** The bike database has no shadow (FTS) tables and no views, so only tableNames are tracked. */
    public InvalidationTracker(BikeRoomDatabase database, Map shadowTablesMap, Map viewTables, String... tableNames) {
        this.database = database;
        this.tableNames = tableNames;
        for (int id = 0; id < tableNames.length; id++) {
            tableIdLookup.put(tableNames[id].toLowerCase(Locale.US), id);
        }
    }

    /** Runs when the database is opened: creates the flag table and the triggers. */
    public void internalInit(SupportDatabase db) {
        synchronized (this) {
            if (initialized) {
                return;
            }
            db.execSQL("CREATE TEMP TABLE IF NOT EXISTS room_table_modification_log"
                    + " (table_id INTEGER PRIMARY KEY, invalidated INTEGER NOT NULL DEFAULT 0)");
            for (int id = 0; id < tableNames.length; id++) {
                db.execSQL("INSERT OR IGNORE INTO room_table_modification_log VALUES(?, 0)", new Object[]{id});
                for (String trigger : TRIGGERS) {
                    db.execSQL("CREATE TEMP TRIGGER IF NOT EXISTS `room_table_modification_trigger_"
                            + tableNames[id] + "_" + trigger + "` AFTER " + trigger + " ON `" + tableNames[id]
                            + "` BEGIN UPDATE room_table_modification_log SET invalidated = 1"
                            + " WHERE table_id = " + id + " AND invalidated = 0; END");
                }
            }
            callback = db.compileStatement("UPDATE room_table_modification_log SET invalidated = 0 WHERE invalidated = 1");
            initialized = true;
        }
    }

    /** Whether the refresh task may read the flags: the database is open and tracked. */
    public boolean shouldRefresh() {
        if (!initialized) {
            database.getOpenHelper().getWritableDatabase();
        }
        return initialized;
    }

    public void refreshVersionsAsync() {
        if (pendingRefresh.compareAndSet(false, true)) {
            database.queryExecutor.execute(refreshRunnable);
        }
    }

    public void addObserver(InvalidationCallback observer) {
        int[] tableIds = new int[observer.tables.length];
        for (int i = 0; i < observer.tables.length; i++) {
            Integer id = tableIdLookup.get(observer.tables[i].toLowerCase(Locale.US));
            if (id == null) {
                throw new IllegalArgumentException("There is no table with name " + observer.tables[i]);
            }
            tableIds[i] = id;
        }
        InvalidationObserver wrapper = new InvalidationObserver(observer, tableIds, observer.tables);
        synchronized (observers) {
            observers.putIfAbsent(observer, wrapper);
        }
    }

    public void removeObserver(InvalidationCallback observer) {
        synchronized (observers) {
            observers.remove(observer);
        }
    }
}
