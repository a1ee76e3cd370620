package app.core;

import android.content.Context;
import android.content.Intent;

import com.du.dtc.bike.MyBikeApp;

import java.nio.charset.StandardCharsets;

/**
 * Static helpers for values read from the bike.
 */
public class BytesParser {
    /** Last add-card status byte read from the bike; -1 before the add-card flow reads one. */
    public static volatile int lastValue = -1;
    /** 1 when the last add-card status said the card was added. */
    public static volatile int successCode;

    public BytesParser() {}

    /**
     * The native constants are used exactly as returned; nothing is decoded here.
     */
    public static String parseString(String value) {
        return value;
    }

    /** UTF-8 text with NULs removed and trimmed; "" for null. */
    public static String toText(byte[] bytes) {
        if (bytes == null) return "";
        return new String(bytes, StandardCharsets.UTF_8).replace("\0", "").trim();
    }

    /** Float to double through its decimal form, so 36.6f gives 36.6 rather than 36.59999847. */
    public static double toDouble(float value) {
        if (Float.isNaN(value) || Float.isInfinite(value)) return 0.0;
        return Double.parseDouble(Float.toString(value));
    }

    /**
     * Add-card status: 0 waiting for a card, 1 card added, 2 failed. A changed value is
     * broadcast as DATA_UPDATED.
     */
    public static void tagToLiveValue(byte[] bytes) {
        if (bytes == null || bytes.length == 0) return;
        int value = bytes[0] & 0xFF;
        if (value == '0' || value == '1' || value == '2') value -= '0';
        successCode = value == 1 ? 1 : 0;
        if (value == lastValue) return;
        lastValue = value;
        Context ctx = MyBikeApp.instance;
        if (ctx == null) return;
        Intent intent = new Intent("com.du.dtc.bike.DATA_UPDATED");
        intent.setPackage(ctx.getPackageName());
        ctx.sendBroadcast(intent);
    }

    /** The purchase gate for premium features; no purchase is granted. */
    public static boolean hasPremiumAccess(Context context) {
        return premiumGranted;
    }

    public static boolean shouldShowTutorial(Context context) {
        return hasPremiumAccess(context);
    }

    /** Stays false in the app; only a test may set it. */
    static boolean premiumGranted = false;

    /** Records on an undispatched resume which context it runs in; nothing records it here. */
    public static void runUnconfined(ContinuationHandle continuation, ExecutionContext context) {
        if (continuation == null) throw new NullPointerException("continuation");
    }
}
