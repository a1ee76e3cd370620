/*
 * This class serves three separate roles through distinct fields: the history chart's tap
 * listener, the trip_logs data access object, and a TypedArray colour lookup. Each constructor
 * fills only its own role's fields and leaves the others null. The chart callbacks therefore need
 * the HistoryActivity constructor, and the trip methods need the database constructor. Writes run
 * inside a transaction that is ended in a finally block. Reads build a RoomSQLiteQuery and either
 * wrap it in TripLiveData tied to trip_logs or run it at once.
 */
package app.core;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.widget.TextView;

import com.du.dtc.bike.R;
import com.du.dtc.bike.activity.HistoryActivity;
import com.du.dtc.bike.db.TripDao;
import com.du.dtc.bike.db.TripEntity;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * History chart tap: writes the tapped time and the value of every visible line at that time
 * into the chart's detail text.
 */
public final class ChecksumHelper implements OnChartValueSelectedListener, TripDao {
    public final HistoryActivity historyActivity;
    public final LineChart chart;
    public final TextView detailText;

    public ChecksumHelper(HistoryActivity historyActivity, LineChart chart, TextView detailText) {
        this.historyActivity = historyActivity;
        this.chart = chart;
        this.detailText = detailText;
    }

    @Override
    public final void onValueSelected(ChartEntry entry, int dataSetIndex) {
        // While no chart data has been loaded, a tap leaves the detail text unchanged.
        DataBounds data = chart.getData();
        if (data == null || data.entries == null) return;
        // x is seconds after the first loaded log (HistoryChartTask).
        long time = historyActivity.lastLoadTime + (long) (entry.x * 1000.0f);
        // Because x counts seconds, x = 12.5 adds 12500 ms to lastLoadTime before the time is
        // formatted as day/month and 24-hour time.
        StringBuilder text = new StringBuilder(new SimpleDateFormat("dd/MM HH:mm:ss", Locale.getDefault()).format(new Date(time)));
        for (ChartData set : (List<ChartData>) data.entries) {
            // Hidden and empty sets are skipped, which guarantees that nearest is not null after
            // the scan below.
            if (!set.visible || set.entries.isEmpty()) continue;
            ChartEntry nearest = null;
            for (ChartEntry e : set.entries) {
                // A linear scan keeps the entry whose x is closest to the tapped x; the strict
                // comparison lets the earlier entry win a tie.
                if (nearest == null || Math.abs(e.x - entry.x) < Math.abs(nearest.x - entry.x)) nearest = e;
            }
            // For example, a set labelled Speed whose nearest y is 23.456 appends "  |  Speed:
            // 23.46", using the default locale's decimal separator.
            text.append("  |  ").append(set.label).append(": ")
                    .append(String.format(Locale.getDefault(), "%.2f", nearest.y));
        }
        detailText.setText(text.toString());
    }

    @Override
    public final void onNothingSelected() {
        // Clearing the selection puts the tap prompt back in place of the last values.
        detailText.setText(historyActivity.getString(R.string.history_chart_click_detail));
    }

    // TripDao over trip_logs; the database is the generated BikeDatabase_Impl.
    public BikeRoomDatabase database;
    public EntityInsertAdapter tripInsertAdapter;
    public EntityInsertAdapter tripImportAdapter;
    public DeleteAdapter tripDeleteAdapter;

    /**
     * This builds the DAO role only; the chart fields stay null, so the listener callbacks must
     * not be used on this instance.
     */
    public ChecksumHelper(BikeRoomDatabase database) {
        this.historyActivity = null;
        this.chart = null;
        this.detailText = null;
        this.database = database;
        this.tripInsertAdapter = new EntityInsertAdapter(database, 2);
        this.tripImportAdapter = new EntityInsertAdapter(database, 3);
        this.tripDeleteAdapter = new DeleteAdapter(database, 3);
    }

    /** Returns the new trip's id. */
    @Override
    public long insertTrip(TripEntity trip) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        // setTransactionSuccessful is reached only after the insert returns, so if the insert
        // throws, the transaction ends without being marked successful.
        try {
            long id = tripInsertAdapter.insertAndReturnId(trip);
            database.setTransactionSuccessful();
            return id;
        } finally {
            database.endTransaction();
        }
    }

    /** Trips whose id is already stored are skipped, so importing a backup twice adds nothing. */
    @Override
    public void insertTrips(List<TripEntity> trips) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            tripImportAdapter.insertAll(trips);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /** Newest trip first. */
    @Override
    public TripLiveData getAllTrips() {
        // The second argument is the number of bound parameters, which is 0 because the query
        // binds nothing.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM trip_logs ORDER BY startTime DESC", 0);
        // trip_logs is passed as the only table because it is the one table the query reads.
        return new TripLiveData(database, new String[]{"trip_logs"}, new TripQueryCallable(this, query, 0));
    }

    /** Oldest trip first. */
    @Override
    public TripLiveData observeTrips() {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM trip_logs ORDER BY startTime ASC", 0);
        return new TripLiveData(database, new String[]{"trip_logs"}, new TripQueryCallable(this, query, 0));
    }

    @Override
    public TripLiveData observeTripCount() {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM trip_logs", 0);
        return new TripLiveData(database, new String[]{"trip_logs"}, () -> {
            Cursor cursor = BaseUiHelper.runQuery(database, query);
            try {
                // The count comes from the single row's first column; if the cursor has no row,
                // the result is 0, and the cursor is closed either way.
                return cursor.moveToFirst() ? cursor.getInt(0) : 0;
            } finally {
                cursor.close();
            }
        });
    }

    /** Oldest trip first. */
    @Override
    public ArrayList getAllTripsSync() {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM trip_logs ORDER BY startTime ASC", 0);
        database.assertNotSuspendingTransaction();
        // The callable runs on the calling thread, unlike the LiveData readers, so the list is
        // complete when this returns.
        return (ArrayList) new TripQueryCallable(this, query, 0).call();
    }

    @Override
    public void deleteTrips(ArrayList trips) {
        database.assertNotSuspendingTransaction();
        // One statement is reused for every trip, and it is released in finally even if a step
        // throws.
        SQLiteStatement stmt = tripDeleteAdapter.acquire();
        database.beginTransaction();
        try {
            for (Object trip : trips) {
                // Each trip rebinds its id at parameter 1 before stepping; an empty list still
                // opens a transaction and marks it successful.
                stmt.bindLong(1, ((TripEntity) trip).id);
                stmt.step();
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            tripDeleteAdapter.release(stmt);
        }
    }

    // TintTypedArray part (BikeHelper.getColorStateListFromStyle)
    public Object typedArray;

    public ColorStateList getColorStateList(int index) {
        // No constructor sets typedArray, so a TypedArray must be assigned to it before this is
        // called.
        return ((TypedArray) typedArray).getColorStateList(index);
    }
}
