/*
 * Keeps the latest BLE log lines in memory and shows or shares them. log() mirrors each message to
 * Logcat, prefixes a time of day and tag, and appends the result to a bounded deque while
 * recording the tag's latest message. getText(), clear() and the dialogs all read that same static
 * state. Every method here locks on lines before touching either collection, so logging from
 * callback threads and reading from the UI do not interleave.
 */
package com.du.dtc.bike.log;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;
import android.widget.ScrollView;
import android.widget.TextView;

import app.core.ActivityMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * In-memory ring log of BLE events for the diagnostic-log screen and the diagnostic report.
 */
public final class BleDebugLogger {
    /**
     * Bound on stored lines: once it is reached, each new line drops the oldest, so the 501st call
     * removes the first line.
     */
    public static final int MAX_LINES = 500;

    /**
     * This class's methods also use it as the lock for logMap.
     */
    public static final ArrayDeque<String> lines = new ArrayDeque<>();
    /** Last message per tag. */
    public static final HashMap<String, String> logMap = new HashMap<>();

    private BleDebugLogger() {}

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
        // Produces lines such as "14:03:07.215 [GATT] connected".
        String line = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date()) + " [" + tag + "] " + msg;
        synchronized (lines) {
            // The size check and the insert sit under one lock, so the deque never holds more than
            // MAX_LINES.
            if (lines.size() >= MAX_LINES) lines.pollFirst();
            lines.addLast(line);
            logMap.put(tag, msg);
        }
    }

    public static String getText() {
        synchronized (lines) {
            // Oldest line first, joined with newlines; an empty string when nothing is held.
            return String.join("\n", lines);
        }
    }

    public static void clear() {
        synchronized (lines) {
            lines.clear();
            logMap.clear();
        }
    }

    /** The log dialog with Close, Share and Clear. */
    public static void showLogs(Activity activity) {
        // The text is captured once, so lines logged while the dialog is open do not appear in it.
        String text = getText();
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Nhật ký Bluetooth (BLE log)")
                .setView(textView(activity, text.isEmpty() ? "(Rỗng)" : text))
                .setPositiveButton("Đóng", null)
                .setNeutralButton("Chia sẻ", null)
                .setNegativeButton("Xoá", (d, which) -> clear())
                .create();
        dialog.show();
        // Setting the listener on the button after show() replaces the builder's default, so
        // tapping Share does not dismiss the dialog.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(v -> new ActivityMessage(dialog, 11, activity).run());
    }

    public static void showDetails(Activity activity, String details) {
        new AlertDialog.Builder(activity)
                .setView(textView(activity, details))
                .setPositiveButton("Đóng", null)
                .show();
    }

    /** Shares the log through the system share sheet. */
    public static void shareReport(Activity activity, String title) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        // The body repeats the title above the full log text.
        send.putExtra(Intent.EXTRA_TEXT, title + "\n\n" + getText());
        activity.startActivity(Intent.createChooser(send, title));
    }

    private static ScrollView textView(Activity activity, String text) {
        TextView tv = new TextView(activity);
        tv.setText(text);
        tv.setTextIsSelectable(true);
        // Converts 16 dp to pixels; on a screen with density 2.0, pad is 32 px.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(tv);
        return scroll;
    }
}
