/*
 * Serializes a TripData report to JSON and stores it as one string, using apply, so the disk write
 * happens in the background; on a JSONException the failure is logged and nothing is stored. The
 * report's fields are written under health-report keys rather than their own names, for example
 * avgSpeed as "soh", distance as "stressScore" and points as the "advice" array.
 */
package app.core;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the last battery-health report (HealthAnalysisTask) in the prefs file "HealthReportPrefs"
 * as JSON under "last_report", with the time it was saved.
 */
public final class HealthReportStore {
    public static final String PREFS = "HealthReportPrefs";
    public static final String KEY_REPORT = "last_report";

    public static void save(Context context, TripData report) {
        try {
            JSONObject json = new JSONObject();
            // savedAt is the wall-clock time in milliseconds when this method runs.
            json.put("savedAt", System.currentTimeMillis());
            json.put("soh", report.avgSpeed);
            json.put("sohLabel", report.speedUnit);
            json.put("stressScore", report.distance);
            json.put("userType", report.distanceUnit);
            json.put("cycleLife", report.temperature);
            json.put("remainingYears", report.humidity);
            json.put("remainingKm", report.pressure);
            json.put("efficiency", report.cadence);
            json.put("avgTemp", report.energy);
            json.put("avgSoc", report.altitude);
            json.put("idlePerDay", report.ascent);
            json.put("hotIdleRatio", report.descent);
            json.put("unbalanced", report.hasGps);
            json.put("highPower", report.hasHeartRate);
            json.put("agingLimited", report.isLocked);
            json.put("insufficientData", report.isVisible);
            json.put("advice", new JSONArray(report.points));
            // Uses one fixed key, so each save replaces the previous report.
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_REPORT, json.toString()).apply();
        } catch (JSONException e) {
            Log.w("HealthReportStore", "save failed", e);
        }
    }
}
