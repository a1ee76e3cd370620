package app.core;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One SQL statement compiled once and reused: acquire hands out the shared compiled statement
 * while nobody else holds it (a fresh one otherwise), release gives it back.
 */
public abstract class SharedSQLiteStatement {
    public final BikeRoomDatabase database;
    public final AtomicBoolean lock = new AtomicBoolean(false);
    public volatile SQLiteStatement statement;

    public SharedSQLiteStatement(BikeRoomDatabase database) {
        this.database = database;
    }

    public abstract String createQuery();

    public SQLiteStatement acquire() {
        if (lock.compareAndSet(false, true)) {
            if (statement == null) {
                statement = database.compileStatement(createQuery());
            }
            return statement;
        }
        return database.compileStatement(createQuery());
    }

    public void release(SQLiteStatement released) {
        if (released == statement) {
            lock.set(false);
        }
    }
}
