package app.core;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

import com.du.dtc.bike.activity.VehicleConfigActivity;

/**
 * Saves an alert threshold of the vehicle screen as soon as the typed value lies in min..max.
 * Values outside the range are left to RangeFocusListener, which clamps them on focus loss.
 */
public final class RangeTextWatcher implements TextWatcher {
    public final VehicleConfigActivity activity;
    public final int min;
    public final int max;
    public final String key;

    public RangeTextWatcher(VehicleConfigActivity activity, int min, int max, String key) {
        this.activity = activity;
        this.min = min;
        this.max = max;
        this.key = key;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (!activity.listenersEnabled) return;
        int value;
        try {
            value = Integer.parseInt(s.toString().trim());
        } catch (NumberFormatException e) {
            return;
        }
        if (value < min || value > max) return;
        saveThreshold(activity, key, value);
    }

    /**
     * Keeps the BikeHelper field MyBikeApp loads for the key in step with BikeFreqPrefs. An
     * unknown key is only stored.
     */
    public static void saveThreshold(Context context, String key, int value) {
        switch (key) {
            case "TEMP_MOTOR_HIGH":
                BikeHelper.maxDistanceMeters = value;
                break;
            case "TEMP_FET_HIGH":
                BikeHelper.minDistanceMeters = value;
                break;
            case "TEMP_BMS_CHARGING_HIGH":
                BikeHelper.idleTimeoutMinutes = value;
                break;
            case "SPEED_LIMIT_ALERT":
                BikeHelper.reconnectTimeoutMinutes = value;
                break;
        }
        context.getSharedPreferences("BikeFreqPrefs", Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
