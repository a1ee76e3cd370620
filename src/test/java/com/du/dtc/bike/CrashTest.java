/*
 * The app's default uncaught-exception handler is called directly with a named but never-started
 * thread. The test checks that it sets the crash flag in BikeAppPrefs and starts
 * CrashReportActivity with a CRASH_INFO text. That same intent then builds the report screen,
 * whose details and restart buttons are exercised. A second test opens the screen with no extras
 * to check the fallback details text. findTextWith searches dialog view trees for that text.
 */
package com.du.dtc.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.du.dtc.bike.activity.CrashReportActivity;
import com.du.dtc.bike.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** P2: an uncaught exception is recorded and shown by CrashReportActivity, which restarts the app. */
@RunWith(RobolectricTestRunner.class)
public class CrashTest {

    @After
    public void tearDown() {
        // Resets shared state after each test.
        TestSupport.reset();
    }

    @Test
    public void uncaughtExceptionIsReportedAndAppRestarts() {
        // The thread is never started. Only its name is needed, and it appears in the report as
        // "Thread: bike-worker".
        Thread worker = new Thread("bike-worker");
        // Calling the process-wide default handler directly records the crash without killing any
        // real thread.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(worker, new IllegalStateException("gatt boom"));
        assertTrue(TestSupport.app().getSharedPreferences("BikeAppPrefs", 0).getBoolean("is_crashed", false));
        Intent report = shadowOf(TestSupport.app()).getNextStartedActivity();
        assertEquals(CrashReportActivity.class.getName(), report.getComponent().getClassName());
        assertTrue(report.getStringExtra("CRASH_INFO").contains("java.lang.IllegalStateException: gatt boom"));
        assertTrue(report.getStringExtra("CRASH_INFO").contains("Thread: bike-worker"));

        // Building the screen from the recorded intent hands it the same CRASH_INFO the handler
        // produced.
        CrashReportActivity screen = Robolectric.buildActivity(CrashReportActivity.class, report).setup().get();
        // The summary shows the exception's class and message line, not the whole trace.
        assertEquals(screen.getString(R.string.crash_report_summary, "java.lang.IllegalStateException: gatt boom"),
                ((TextView) screen.findViewById(R.id.crash_report_summary)).getText().toString());
        screen.findViewById(R.id.crash_report_btn_details).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(details.isShowing());
        assertTrue(findTextWith(details.getWindow().getDecorView(), "gatt boom") != null);

        screen.findViewById(R.id.crash_report_btn_restart).performClick();
        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK makes the restart drop the crashed task's back stack.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void reportWithoutDetailsShowsFallback() {
        // This intent carries no CRASH_INFO extra.
        CrashReportActivity screen = Robolectric.buildActivity(CrashReportActivity.class,
                new Intent(TestSupport.app(), CrashReportActivity.class)).setup().get();
        screen.findViewById(R.id.crash_report_btn_details).performClick();
        // Checks for the fallback text shown when no details were passed.
        assertTrue(findTextWith(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Không có chi tiết lỗi") != null);
    }

    /**
     * Depth-first search that returns the first TextView, the view itself included, whose text
     * contains part, or null if none matches. Buttons are TextViews too, so they can match.
     */
    private static TextView findTextWith(android.view.View view, String part) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(part)) {
            return (TextView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextWith(group.getChildAt(i), part);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
