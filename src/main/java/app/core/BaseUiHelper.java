package app.core;

import android.database.Cursor;

/**
 * Static helpers shared by library and app code.
 */
public class BaseUiHelper {

    /** Runs a query on the database and returns its cursor; the caller closes it. */
    public static Cursor runQuery(BikeRoomDatabase database, SupportQuery query) {
        return database.query(query, null);
    }
}
