/*
 * Runs a RoomSQLiteQuery on the holder's database and maps rows onto TripEntity objects. Kind 0
 * returns an ArrayList of every row, and any other kind returns the first row as one TripEntity,
 * or null. Column indexes are looked up by name once per call, before rows are read. The cursor is
 * closed in a finally block whether mapping completes or throws. finalize releases the query for
 * every kind.
 */
package app.core;

import android.database.Cursor;

import com.du.dtc.bike.db.TripEntity;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class TripQueryCallable implements Callable {
    public final int kind;
    public final ChecksumHelper holder;
    public final RoomSQLiteQuery query;

    public TripQueryCallable(final ChecksumHelper holder, final RoomSQLiteQuery query, final int kind) {
        this.kind = kind;
        this.holder = holder;
        this.query = query;
    }

    @Override
    public final Object call() {
        switch (this.kind) {
            case 0: {
                // All trips.
                final Cursor runQuery = BaseUiHelper.runQuery(this.holder.database, this.query);
                try {
                    // Indexes are resolved once, before reading, so every row reuses them instead
                    // of looking up names per row.
                    final int columnIndexOrThrow = BikeHelper.getColumnIndexOrThrow(runQuery, "id");
                    final int columnIndexOrThrow2 = BikeHelper.getColumnIndexOrThrow(runQuery, "startTime");
                    final int columnIndexOrThrow3 = BikeHelper.getColumnIndexOrThrow(runQuery, "endTime");
                    final int columnIndexOrThrow4 = BikeHelper.getColumnIndexOrThrow(runQuery, "startOdo");
                    final int columnIndexOrThrow5 = BikeHelper.getColumnIndexOrThrow(runQuery, "endOdo");
                    final int columnIndexOrThrow6 = BikeHelper.getColumnIndexOrThrow(runQuery, "distance");
                    final int columnIndexOrThrow7 = BikeHelper.getColumnIndexOrThrow(runQuery, "maxSpeed");
                    final int columnIndexOrThrow8 = BikeHelper.getColumnIndexOrThrow(runQuery, "avgSpeed");
                    final int columnIndexOrThrow9 = BikeHelper.getColumnIndexOrThrow(runQuery, "startSoc");
                    final int columnIndexOrThrow10 = BikeHelper.getColumnIndexOrThrow(runQuery, "endSoc");
                    // Sized to the row count; a query with no rows returns an empty list, not
                    // null.
                    final ArrayList list = new ArrayList<TripEntity>(runQuery.getCount());
                    // A fresh cursor sits before the first row, so moveToNext visits each row
                    // once.
                    while (runQuery.moveToNext()) {
                        final TripEntity e = new TripEntity();
                        // id is read as int, the two times as long, and the remaining seven
                        // columns as double.
                        e.id = runQuery.getInt(columnIndexOrThrow);
                        e.startTime = runQuery.getLong(columnIndexOrThrow2);
                        e.endTime = runQuery.getLong(columnIndexOrThrow3);
                        e.startOdo = runQuery.getDouble(columnIndexOrThrow4);
                        e.endOdo = runQuery.getDouble(columnIndexOrThrow5);
                        e.distance = runQuery.getDouble(columnIndexOrThrow6);
                        e.maxSpeed = runQuery.getDouble(columnIndexOrThrow7);
                        e.avgSpeed = runQuery.getDouble(columnIndexOrThrow8);
                        e.startSoc = runQuery.getDouble(columnIndexOrThrow9);
                        e.endSoc = runQuery.getDouble(columnIndexOrThrow10);
                        list.add(e);
                    }
                    return list;
                } finally {
                    // Closing in finally frees the cursor even when a lookup or read throws.
                    runQuery.close();
                }
            }
            default: {
                // A single trip, or null when the query has no rows.
                final Cursor runQuery = BaseUiHelper.runQuery(this.holder.database, this.query);
                try {
                    final int columnIndexOrThrow = BikeHelper.getColumnIndexOrThrow(runQuery, "id");
                    final int columnIndexOrThrow2 = BikeHelper.getColumnIndexOrThrow(runQuery, "startTime");
                    final int columnIndexOrThrow3 = BikeHelper.getColumnIndexOrThrow(runQuery, "endTime");
                    final int columnIndexOrThrow4 = BikeHelper.getColumnIndexOrThrow(runQuery, "startOdo");
                    final int columnIndexOrThrow5 = BikeHelper.getColumnIndexOrThrow(runQuery, "endOdo");
                    final int columnIndexOrThrow6 = BikeHelper.getColumnIndexOrThrow(runQuery, "distance");
                    final int columnIndexOrThrow7 = BikeHelper.getColumnIndexOrThrow(runQuery, "maxSpeed");
                    final int columnIndexOrThrow8 = BikeHelper.getColumnIndexOrThrow(runQuery, "avgSpeed");
                    final int columnIndexOrThrow9 = BikeHelper.getColumnIndexOrThrow(runQuery, "startSoc");
                    final int columnIndexOrThrow10 = BikeHelper.getColumnIndexOrThrow(runQuery, "endSoc");
                    TripEntity e = null;
                    // Only the first row is mapped; any further rows are ignored.
                    if (runQuery.moveToFirst()) {
                        e = new TripEntity();
                        e.id = runQuery.getInt(columnIndexOrThrow);
                        e.startTime = runQuery.getLong(columnIndexOrThrow2);
                        e.endTime = runQuery.getLong(columnIndexOrThrow3);
                        e.startOdo = runQuery.getDouble(columnIndexOrThrow4);
                        e.endOdo = runQuery.getDouble(columnIndexOrThrow5);
                        e.distance = runQuery.getDouble(columnIndexOrThrow6);
                        e.maxSpeed = runQuery.getDouble(columnIndexOrThrow7);
                        e.avgSpeed = runQuery.getDouble(columnIndexOrThrow8);
                        e.startSoc = runQuery.getDouble(columnIndexOrThrow9);
                        e.endSoc = runQuery.getDouble(columnIndexOrThrow10);
                    }
                    return e;
                } finally {
                    // Same cleanup as the list branch: the cursor closes on every exit path.
                    runQuery.close();
                }
            }
        }
    }

    @Override
    public final void finalize() {
        // call never releases the query, so it can run repeatedly; release happens only when this
        // object is finalized.
        switch (this.kind) {
            case 0:
                this.query.release();
                return;
            default:
                this.query.release();
                return;
        }
    }
}
