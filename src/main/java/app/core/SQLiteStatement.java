package app.core;

/**
 * A compiled statement of the writable database. bindString takes the value first.
 */
public final class SQLiteStatement {
    public final android.database.sqlite.SQLiteStatement statement;

    public SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
        this.statement = statement;
    }

    public void bindLong(int index, long value) {
        statement.bindLong(index, value);
    }

    public void bindDouble(int index, double value) {
        statement.bindDouble(index, value);
    }

    public void bindNull(int index) {
        statement.bindNull(index);
    }

    public void bindString(String value, int index) {
        statement.bindString(index, value);
    }

    /** Runs an UPDATE or DELETE and returns the number of rows it changed. */
    public int step() {
        return statement.executeUpdateDelete();
    }

    /** Runs an INSERT and returns the new row id, or -1 when no row was inserted. */
    public long executeInsert() {
        return statement.executeInsert();
    }
}
