/*
 * Tests HistoryActivity charts built from bike logs inserted at fixed hours in March 2024. Each
 * test picks a day through the date picker, then waits for the background load through the
 * activity's executor. It then checks the record count, the chart data sets, the legend toggles
 * and the touch details. The time pickers and the 2- and 60-day presets change the queried range,
 * and bad voltage readings are either filled or hidden.
 */
package com.du.dtc.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.core.ChartData;

import com.du.dtc.bike.activity.HistoryActivity;
import com.du.dtc.bike.db.BikeDatabase;
import com.du.dtc.bike.db.BikeLogEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** D1: HistoryActivity draws the logged data of a day / time range / 2 or 60 days; legend toggles; point details. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @After
    public void tearDown() {
        // Resets the shared state and database between tests.
        TestSupport.reset();
    }

    private static long march(int day, int hour) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes every field, milliseconds included, so the result is the exact hour in
        // the default zone.
        c.clear();
        c.set(2024, Calendar.MARCH, day, hour, 0, 0);
        return c.getTimeInMillis();
    }

    /**
     * Balance-reg and FET temperatures and the two cell voltages are fixed. Only voltage and motor
     * temperature vary.
     */
    private static void log(long ts, double voltage, double motor) {
        BikeLogEntity e = new BikeLogEntity();
        e.timestamp = ts;
        e.voltage = voltage;
        e.tempBalanceReg = 30;
        e.tempFet = 40;
        e.tempMotor = motor;
        e.cellVoltages = Arrays.asList(3.60, 3.58);
        BikeDatabase.getInstance(TestSupport.app()).bikeLogDao().insertLog(e);
    }

    private static HistoryActivity openOnDay(int day, int expectedRecords) {
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        history.dateText.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2024, Calendar.MARCH, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The picked date starts a load. The helper returns only after the count matches.
        waitForRecords(history, expectedRecords);
        return history;
    }

    /** Lets the picked values and the loads they queued finish, then checks the record count. */
    private static void waitForRecords(HistoryActivity history, int n) {
        TestSupport.idle();
        // An empty task is queued on the activity's executor and waited on as a marker that the
        // loads queued before it have run. This relies on the executor running tasks in order.
        java.util.concurrent.Future<?> queued = history.executor.submit(() -> { });
        TestSupport.waitFor("history load", queued::isDone);
        // The second idle delivers the loaded results to the views.
        TestSupport.idle();
        assertEquals(history.getString(R.string.history_records_format, n), history.recordCountText.getText().toString());
    }

    /** The time the user sets in the latest time picker. */
    private static void pickTime(int hour, int minute) {
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        // Calls onClick with BUTTON_POSITIVE directly, which hands the set time to the activity's
        // listener.
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
    }

    private static void tapLeftEdge(View chart) {
        long t = SystemClock.uptimeMillis();
        // A touch at x = 0, mid-height, selects the earliest point of the chart.
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, chart.getHeight() / 2f, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, chart.getHeight() / 2f, 0));
    }

    private static List<ChartData> sets(app.core.DataBounds data) {
        // Unchecked cast: the test treats entries as a list of ChartData sets.
        return (List<ChartData>) data.entries;
    }

    @Test
    public void dayChartsLegendToggleAndPointDetails() {
        log(march(10, 9), 71.5, 35);
        log(march(10, 10), 71.0, 36);
        log(march(11, 8), 70.0, 37);
        // Two logs fall on the 10th and one on the 11th, so day 10 yields 2 records.
        HistoryActivity history = openOnDay(10, 2);
        assertEquals("00:00", history.startTimeText.getText().toString());
        // A picked day spans 00:00 to 23:59.
        assertEquals("23:59", history.endTimeText.getText().toString());
        assertEquals(7, sets(history.tempChart.getData()).size()); // no controller readings
        assertEquals(3, sets(history.cellsChart.getData()).size());

        tapLeftEdge(history.tempChart);
        String detail = history.tempDetailText.getText().toString();
        // The details start with the touched record's day/month and time: 10 March at 09:00.
        assertTrue(detail, detail.startsWith("10/03 09:00:00"));
        assertTrue(detail, detail.contains("FET: 40.00") && detail.contains("Motor: 35.00"));

        View fetLegend = history.findViewById(R.id.legend_fet);
        fetLegend.performClick();
        assertEquals(0.35f, fetLegend.getAlpha(), 0);
        // Toggling the FET legend dims it to alpha 0.35 and hides set 1. The next touch leaves FET
        // out of the details.
        assertFalse(sets(history.tempChart.getData()).get(1).visible);
        tapLeftEdge(history.tempChart);
        assertFalse(history.tempDetailText.getText().toString().contains("FET"));
    }

    @Test
    public void badVoltageReadingsAreFilledFromNeighboursOrHidden() {
        log(march(10, 9), 71.0, 0);
        log(march(10, 10), 0.0, 0);
        log(march(10, 11), 73.0, 0);
        log(march(12, 9), 12.0, 0);
        HistoryActivity history = openOnDay(10, 3);
        ChartData voltage = sets(history.powerChart.getData()).get(0);
        // The 0-volt reading between 71 and 73 is filled with their mean: (71 + 73) / 2 = 72.
        assertEquals(72f, voltage.entries.get(1).y, 0.001);
        assertEquals(6, sets(history.tempChart.getData()).size()); // motor at 0 is not plotted

        history.dateText.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2024, Calendar.MARCH, 12);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForRecords(history, 1);
        // The 12th has a single 12-volt reading with no neighbours to fill from, so the voltage
        // set, its channel flag and its legend are all hidden.
        assertFalse(sets(history.powerChart.getData()).get(0).visible);
        assertFalse(history.voltageChannelVisible[0]);
        assertEquals(0.35f, history.findViewById(R.id.legend_voltage).getAlpha(), 0);
    }

    @Test
    public void endBeforeStartIsSnappedAndPresetRangesIgnoreTheDay() {
        long now = System.currentTimeMillis();
        log(now - 3 * 24 * 3_600_000L, 70, 30);
        log(now - 60_000, 70, 30);
        log(march(10, 9), 70, 30);
        // Only the March 10 log falls on the picked day.
        HistoryActivity history = openOnDay(10, 1);

        history.startTimeText.performClick();
        pickTime(10, 0);
        // A 10:00 start excludes the 09:00 record, leaving 0.
        waitForRecords(history, 0);
        assertEquals("10:00", history.startTimeText.getText().toString());
        history.endTimeText.performClick();
        pickTime(8, 30);
        TestSupport.idle();
        assertEquals(history.getString(R.string.history_err_end_before_start), ShadowToast.getTextOfLatestToast());
        // An end at 8:30, before the 10:00 start, raises a toast and is snapped back to the start.
        assertEquals("10:00", history.endTimeText.getText().toString());
        // With no records left, the chart holds no data at all.
        assertNull(history.tempChart.getData());

        history.viewModeGroup.check(R.id.rb_range_2_days);
        waitForRecords(history, 1);
        // The 2-day preset ignores the picked day, hides the time fields and counts only the log
        // from a minute ago.
        assertEquals(View.GONE, history.timeFilterContainer.getVisibility());
        history.viewModeGroup.check(R.id.rb_range_60_days);
        // The 60-day preset also takes in the log from three days ago, giving 2.
        waitForRecords(history, 2);
    }
}
