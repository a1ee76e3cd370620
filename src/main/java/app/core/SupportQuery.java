package app.core;

import android.database.sqlite.SQLiteProgram;

/**
 * A query with its SQL text and the values bound to its `?` parameters.
 */
public interface SupportQuery {
    String getSql();

    void bindTo(SQLiteProgram program);
}
