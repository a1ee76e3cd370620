/*
 * As the uncaught-exception handler, builds a text report of the crash (time, thread, device and
 * stack trace), sets a crash flag in preferences, starts the crash report screen in a new task
 * with the report as an extra, and then kills the process.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;

import com.du.dtc.bike.activity.CrashReportActivity;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Default uncaught-exception handler: records the crash (BikeAppPrefs is_crashed), opens
 * CrashReportActivity with the report in extra CRASH_INFO, and ends the process.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    public final Context context;

    public CrashHandler(Context context) {
        // Only the application context is kept, so the handler never holds an activity alive for
        // the life of the process.
        this.context = context.getApplicationContext();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        String report = buildReport(thread, error);
        try {
            // commit, not apply, writes the flag synchronously, since the process is killed right
            // after and an asynchronous write could be lost.
            context.getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE).edit()
                    .putBoolean("is_crashed", true)
                    .commit();
            Intent intent = new Intent(context, CrashReportActivity.class);
            intent.putExtra("CRASH_INFO", report);
            // NEW_TASK is required to start an activity from a non-activity context; CLEAR_TASK
            // drops the screens of the crashed task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.getMessage();
        }
        Process.killProcess(Process.myPid());
    }

    public static String buildReport(Thread thread, Throwable error) {
        StringWriter trace = new StringWriter();
        error.printStackTrace(new PrintWriter(trace));
        return "Time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())
                + "\nThread: " + thread.getName()
                + "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL + " (Android " + Build.VERSION.RELEASE + ", API " + Build.VERSION.SDK_INT + ")"
                + "\n\n" + trace;
    }
}
