/*
 * Shows the stored trips as a list that can be narrowed to one month, with a summary header row
 * for each calendar day placed before that day's trips. onCreate wires the views and subscribes to
 * the database's trip LiveData. refreshTripList rebuilds the adapter's row list from allTrips,
 * selectedMonth and monthRanges. It also decides which day headers go into the adapter's day set,
 * and collapseStateApplied carries that decision from one call to the next.
 */
package com.du.dtc.bike.activity;

import app.core.BaseActivity;
import app.core.EdgeToEdgeHelper;
import app.core.TripSummary;
import app.core.TripListAdapter;
import app.core.MultiTargetHandler;
import app.core.TripListClickListener;

import android.os.Bundle;
import android.widget.Spinner;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.du.dtc.bike.R;
import com.du.dtc.bike.db.BikeDatabase;
import com.du.dtc.bike.db.TripEntity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class TripListActivity extends BaseActivity {
    /** Month filter index of "all months". */
    public static final int DEFAULT_FILTER = 0;
    public RecyclerView tripsRecycler;
    public TripListAdapter tripAdapter;
    public List<TripEntity> allTrips = new ArrayList<>(); // Dữ liệu gốc từ DB
    public ArrayList<TripEntity> filteredTrips = new ArrayList<>(); // Dữ liệu sau khi đã lọc

    public Spinner monthSpinner;
    public final ArrayList<String> monthItems = new ArrayList<>();
    /**
     * Each entry is a {start, end} pair of epoch milliseconds forming a half-open range, indexed
     * by selectedMonth; index 0 is never read for filtering because selectedMonth 0 means all
     * months.
     */
    public final ArrayList<long[]> monthRanges = new ArrayList<>();
    /**
     * Index into monthRanges; any value above 0 must be a valid index whenever monthRanges is
     * non-empty, or refreshTripList throws.
     */
    public int selectedMonth = 0;
    /**
     * False only until the first non-empty refresh, so the default day-set rule applies once per
     * activity instance.
     */
    private boolean collapseStateApplied = false;

    /**
     * Pattern such as "03/2024"; fileNameFormat below gives names like "20240315_0930".
     */
    public final SimpleDateFormat monthFormat = new SimpleDateFormat("MM/yyyy", Locale.getDefault());
    public final SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMdd_HHmm", Locale.getDefault());

    public TripListActivity() {
        new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        EdgeToEdgeHelper.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_list);
        EdgeToEdgeHelper.applyInsets(findViewById(R.id.main));

        findViewById(R.id.btn_back).setOnClickListener(new TripListClickListener(this, 0));
        findViewById(R.id.btn_export).setOnClickListener(new TripListClickListener(this, 1));

        tripsRecycler = findViewById(R.id.recycler_trips);
        tripsRecycler.setLayoutManager(new LinearLayoutManager(this));
        tripAdapter = new TripListAdapter();
        tripsRecycler.setAdapter(tripAdapter);

        monthSpinner = findViewById(R.id.spinner_month);

        BikeDatabase db = BikeDatabase.getInstance(this);
        // LiveData delivers the current trip list to the observer now and again after every
        // database change, only while this activity is at least started.
        db.tripDao().getAllTrips().observe(this, new MultiTargetHandler(4, this));
    }

    public final void refreshTripList() {
        if (allTrips == null) return;

        // Month 0, or no ranges built yet, keeps every trip.
        if (selectedMonth > 0 && !monthRanges.isEmpty()) {
            long[] range = monthRanges.get(selectedMonth);
            long start = range[0], end = range[1];
            filteredTrips = new ArrayList<>();
            for (TripEntity trip : allTrips) {
                // The end bound is exclusive, so a trip starting exactly at the next month's first
                // millisecond is left out of this month.
                if (trip.startTime >= start && trip.startTime < end) {
                    filteredTrips.add(trip);
                }
            }
        } else {
            // A copy, so the grouping below never shares a list with allTrips.
            filteredTrips = new ArrayList<>(allTrips);
        }

        // Rows: one summary header per day, followed by that day's trips
        ArrayList<Object> rows = tripAdapter.allItems;
        // The adapter's own list is cleared and refilled in place, so the adapter needs no new
        // list reference.
        rows.clear();
        TripListAdapter notifier = tripAdapter;
        if (filteredTrips != null && !filteredTrips.isEmpty()) {
            DateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            HashSet<Long> collapsed = tripAdapter.expandedDays;
            // Snapshot taken before clear(), since the previous membership decides the new one
            // below.
            HashSet<Long> previouslyCollapsed = new HashSet<>(collapsed);
            collapsed.clear();
            ArrayList<TripSummary> days = new ArrayList<>();
            String currentDay = "";
            TripSummary day = null;
            for (TripEntity trip : filteredTrips) {
                String dayKey = dayFormat.format(new Date(trip.startTime));
                // Days are grouped only while consecutive trips share a key, so trips of one day
                // must be adjacent in filteredTrips, or that day gets a second header.
                if (!dayKey.equals(currentDay)) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(trip.startTime);
                    // Truncating to local midnight gives a stable per-day identity; trips at 08:10
                    // and 21:40 on one day both map to the same dayTimestamp.
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    day = new TripSummary();
                    day.dayTimestamp = calendar.getTimeInMillis();
                    day.startOdo = trip.startOdo;
                    day.endOdo = trip.endOdo;
                    days.add(day);
                    rows.add(day);
                    currentDay = dayKey;
                }
                if (day != null) {
                    day.totalDistance += trip.distance;
                    // Sums the charge drop per trip; trips going 80→70 and 70→55 give 25. Odometer
                    // bounds widen to the lowest start and highest end of the day.
                    day.totalSocUsed = trip.startSoc - trip.endSoc + day.totalSocUsed;
                    if (trip.endOdo > day.endOdo) {
                        day.endOdo = trip.endOdo;
                    }
                    if (trip.startOdo < day.startOdo) {
                        day.startOdo = trip.startOdo;
                    }
                }
                rows.add(trip);
            }
            // Days collapsed before stay collapsed; with no previous state,
            // every day except the first two starts collapsed.
            for (int i = 0; i < days.size(); i++) {
                // Example on the first refresh with four days and an empty set: days 0 and 1 stay
                // out, days 2 and 3 are added. On later refreshes, only days already in the set
                // are kept.
                long dayStart = days.get(i).dayTimestamp;
                if (i < 2) {
                    if (previouslyCollapsed.contains(dayStart)) {
                        collapsed.add(dayStart);
                    }
                } else if (previouslyCollapsed.contains(dayStart) || !collapseStateApplied) {
                    collapsed.add(dayStart);
                }
            }
            // Set after the loop, so every day of this first non-empty refresh gets the default
            // rule.
            collapseStateApplied = true;
            tripAdapter.rebuildVisibleItems();
            notifier.notifyDataSetChanged();
        } else {
            // With no trips, the rows stay empty and the day set is left unchanged.
            tripAdapter.rebuildVisibleItems();
            notifier.notifyDataSetChanged();
        }
    }
}
