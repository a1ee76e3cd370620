/*
 * Inserts TripEntity rows straight into the Room database, opens TripListActivity and checks its
 * rows. Each day gets a header (a TripSummary) followed by that day's trips, newest day first.
 * at() builds local 2024 times and trip() stores a 30-minute ride. open() waits for the
 * asynchronous load to reach an expected row count. row() forces a layout so the RecyclerView
 * creates child views that can be read.
 */
package com.du.dtc.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import app.core.TripSummary;

import com.du.dtc.bike.activity.TripListActivity;
import com.du.dtc.bike.db.BikeDatabase;
import com.du.dtc.bike.db.TripEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

/** D3: TripListActivity: trips grouped by day, month filter, expand/collapse, CSV export and share. */
@RunWith(RobolectricTestRunner.class)
public class TripListTest {

    @After
    public void tearDown() {
        TestSupport.reset();
    }

    private static long at(int month, int day, int hour) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes every field, milliseconds included, so at() returns an exact hour; month
        // takes the 0-based Calendar constants.
        c.clear();
        c.set(2024, month, day, hour, 0, 0);
        return c.getTimeInMillis();
    }

    private static void trip(long start, double km, double startSoc, double endSoc, double startOdo) {
        TripEntity t = new TripEntity();
        t.startTime = start;
        // 1,800,000 ms is 30 minutes, so a trip from 08:00 ends at 08:30, as the CSV line below
        // expects.
        t.endTime = start + 1_800_000;
        t.distance = km;
        t.startSoc = startSoc;
        t.endSoc = endSoc;
        t.startOdo = startOdo;
        t.endOdo = startOdo + km;
        t.maxSpeed = 40;
        t.avgSpeed = 22.5;
        BikeDatabase.getInstance(TestSupport.app()).tripDao().insertTrip(t);
    }

    private static TripListActivity open(int expectedRows) {
        TripListActivity list = Robolectric.buildActivity(TripListActivity.class).setup().get();
        // The trips load off the main thread, so the adapter is polled until the count matches.
        TestSupport.waitFor(expectedRows + " rows", () -> list.tripAdapter.getItemCount() == expectedRows);
        return list;
    }

    private static View row(TripListActivity list, int position) {
        // A 3000 px tall list lets every row be created, and with no scrolling child index equals
        // adapter position.
        list.tripsRecycler.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.tripsRecycler.layout(0, 0, 320, 3000);
        return list.tripsRecycler.getChildAt(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void tripsByDayMonthFilterCollapseAndCsvExport() throws Exception {
        trip(at(Calendar.FEBRUARY, 20, 8), 5.0, 90, 85, 100);
        trip(at(Calendar.MARCH, 10, 8), 12.0, 80, 70, 200);
        trip(at(Calendar.MARCH, 10, 17), 8.0, 70, 65, 212);
        // Five rows: the 10 Mar header with its two trips, then the 20 Feb header with its one
        // trip.
        TripListActivity list = open(5);
        View header = row(list, 0);
        assertEquals("10/03/2024", text(header, R.id.tv_date));
        // Day totals are 12 + 8 = 20.0 km and SOC used (80 - 70) + (70 - 65) = 15.
        assertEquals("20.0 km", text(header, R.id.tv_total_distance));
        assertEquals(list.getString(R.string.trip_total_soc_used, 15.0), text(header, R.id.tv_total_soc));
        assertEquals("8.0 km", text(row(list, 1), R.id.tv_distance)); // newest trip first

        // Clicking the header collapses that day: 5 rows become 3, namely two headers and the
        // February trip. The collapsed header then shows "›", and tapping it restores 5.
        header.performClick();
        assertEquals(3, list.tripAdapter.getItemCount());
        assertEquals("›", text(row(list, 0), R.id.btn_expand));
        row(list, 0).findViewById(R.id.btn_expand).performClick();
        assertEquals(5, list.tripAdapter.getItemCount());

        // Selecting March leaves its header and two trips, 3 rows, and the export covers only that
        // month.
        list.monthSpinner.setSelection(list.monthItems.indexOf(list.getString(R.string.trip_month_prefix) + "03/2024"));
        TestSupport.idle();
        assertEquals(3, list.tripAdapter.getItemCount());
        list.findViewById(R.id.btn_export).performClick();
        Intent chooser = shadowOf(list).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/csv", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The CSV is shared through the FileProvider's exports path, with a name starting
        // trips_03-2024_.
        assertTrue(uri.toString(), uri.toString().startsWith("content://com.du.dtc.bike.fileprovider/exports/trips_03-2024_"));
        String csv = new String(Files.readAllBytes(new File(new File(list.getCacheDir(), "exports"), uri.getLastPathSegment()).toPath()), StandardCharsets.UTF_8);
        String[] lines = csv.split("\n");
        // A header line plus one line per March trip; split drops a trailing empty string, so a
        // final newline does not add a line.
        assertEquals(3, lines.length);
        // The first data line is the 08:00 trip: 12 km, 22.5 km/h average, 40 km/h maximum, SOC 80
        // to 70 with 10.0 used.
        assertEquals("1,10/03/2024,08:00:00,08:30:00,\"12.00\",\"22.50\",\"40.00\",\"80.0\",\"70.0\",\"10.0\"", lines[1]);
    }

    @Test
    public void olderDaysStartCollapsedAndStayCollapsedWhenTripsArrive() {
        trip(at(Calendar.MARCH, 1, 8), 1, 90, 89, 10);
        trip(at(Calendar.MARCH, 2, 8), 2, 90, 88, 20);
        trip(at(Calendar.MARCH, 3, 8), 3, 90, 87, 30);
        TripListActivity list = open(5); // 3 days, the oldest collapsed
        // Position 4 holding a summary rather than a trip proves that 1 Mar shows only its header.
        assertTrue(list.tripAdapter.visibleItems.get(4) instanceof TripSummary);

        row(list, 0).performClick(); // collapse the newest day
        // A second trip lands on the day just collapsed; it must not reopen that day.
        trip(at(Calendar.MARCH, 3, 12), 4, 87, 80, 33);
        // Waiting on allTrips shows the open list picks up rows inserted after it loaded.
        TestSupport.waitFor("new trip", () -> list.allTrips.size() == 4);
        assertEquals(4, list.tripAdapter.getItemCount()); // newest collapsed, 2 Mar open, 1 Mar collapsed
    }

    @Test
    public void exportWithoutTripsSaysNoData() {
        TripListActivity list = open(0);
        TestSupport.idle();
        list.findViewById(R.id.btn_export).performClick();
        assertEquals(list.getString(R.string.trip_toast_no_data_export), ShadowToast.getTextOfLatestToast());
        // With no trips, no share chooser is started.
        assertEquals(null, shadowOf(list).getNextStartedActivity());
    }
}
