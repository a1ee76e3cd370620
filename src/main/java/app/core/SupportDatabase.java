/*
 * Wraps one SQLiteDatabase and passes statements, raw queries, compiled statements and transaction
 * calls through to it. The SupportQuery overload is different: it installs a cursor factory so the
 * query binds its own typed values before the cursor is built. Transaction calls follow the
 * platform's order: begin, mark successful, then end. End commits only if the transaction was
 * marked successful.
 */
package app.core;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.CancellationSignal;

/**
 * The open database as the data layer sees it: statements, queries with bound values and
 * transactions.
 */
public final class SupportDatabase {
    /**
     * These empty selection arguments go to rawQueryWithFactory, because the factory binds the
     * real values itself.
     */
    public static final String[] NO_ARGS = new String[0];

    public final SQLiteDatabase database;

    public SupportDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    public void execSQL(String sql) {
        database.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        database.execSQL(sql, bindArgs);
    }

    public Cursor query(String sql, String[] selectionArgs) {
        return database.rawQuery(sql, selectionArgs);
    }

    /** The query binds its own values, so longs stay longs instead of becoming strings. */
    public Cursor query(SupportQuery query, CancellationSignal signal) {
        return database.rawQueryWithFactory((db, driver, editTable, sqliteQuery) -> {
            // This runs after the platform has compiled the SQL and before the cursor executes it,
            // so the bound values are the ones the query holds.
            query.bindTo(sqliteQuery);
            return new SQLiteCursor(driver, editTable, sqliteQuery);
        }, query.getSql(), NO_ARGS, null, signal);
    }

    public SQLiteStatement compileStatement(String sql) {
        return new SQLiteStatement(database.compileStatement(sql));
    }

    public void beginTransaction() {
        database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        database.endTransaction();
    }

    public boolean inTransaction() {
        return database.inTransaction();
    }
}
