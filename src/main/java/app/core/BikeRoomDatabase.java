package app.core;

import android.database.Cursor;
import android.os.CancellationSignal;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Base of the generated database class: opens the file through the helper it creates, runs
 * queries and transactions, and tells the InvalidationTracker when a write transaction ends.
 */
public abstract class BikeRoomDatabase {
    public final ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
    public SupportOpenHelper openHelper;
    public InvalidationTracker invalidationTracker;
    public Executor queryExecutor;

    public abstract SupportOpenHelper createOpenHelper(RoomOpenConfig configuration);

    public abstract InvalidationTracker createInvalidationTracker();

    public abstract Map getRequiredTypeConverters();

    public abstract Set getRequiredAutoMigrationSpecs();

    public abstract List createAutoMigrations(LinkedHashMap autoMigrationSpecs);

    public void init(RoomOpenConfig configuration) {
        queryExecutor = configuration.queryExecutor;
        invalidationTracker = createInvalidationTracker();
        // No converters or auto-migration specs are supplied by the builder, so none may be required.
        for (Object converters : getRequiredTypeConverters().values()) {
            if (!((List) converters).isEmpty()) {
                throw new IllegalArgumentException("A required type converter is missing: " + converters);
            }
        }
        if (!getRequiredAutoMigrationSpecs().isEmpty()) {
            throw new IllegalArgumentException("A required auto migration spec is missing: " + getRequiredAutoMigrationSpecs());
        }
        for (Object auto : createAutoMigrations(new LinkedHashMap())) {
            Migration migration = (Migration) auto;
            configuration.migrations.computeIfAbsent(migration.startVersion, start -> new TreeMap<>())
                    .put(migration.endVersion, migration);
        }
        openHelper = createOpenHelper(configuration);
    }

    public SupportOpenHelper getOpenHelper() {
        return openHelper;
    }

    public InvalidationTracker getInvalidationTracker() {
        return invalidationTracker;
    }

    /**
     * Queries here never run inside a suspended transaction; this makes sure the database is open
     * (created or migrated) before a statement is prepared for it.
     */
    public void assertNotSuspendingTransaction() {
        getOpenHelper().getWritableDatabase();
    }

    public Cursor query(SupportQuery query, CancellationSignal signal) {
        return getOpenHelper().getWritableDatabase().query(query, signal);
    }

    public SQLiteStatement compileStatement(String sql) {
        return getOpenHelper().getWritableDatabase().compileStatement(sql);
    }

    public void beginTransaction() {
        getOpenHelper().getWritableDatabase().beginTransaction();
    }

    public void setTransactionSuccessful() {
        getOpenHelper().getWritableDatabase().setTransactionSuccessful();
    }

    /** When the outermost transaction ends, observers of the changed tables are told. */
    public void endTransaction() {
        SupportDatabase db = getOpenHelper().getWritableDatabase();
        db.endTransaction();
        if (!db.inTransaction()) {
            invalidationTracker.refreshVersionsAsync();
        }
    }
}
