/*
 * Turns an auto-lock spinner selection into minutes and stores them both in
 * BikeHelper.connectionMode and in the BikeFreqPrefs key autoLockDelayMinutes.
 */
package app.core;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.du.dtc.bike.activity.VehicleConfigActivity;

public final class VehicleConfigItemSelectListener implements AdapterView.OnItemSelectedListener {
    public final VehicleConfigActivity activity;
    public final int[] minutesOptions;

    public VehicleConfigItemSelectListener(VehicleConfigActivity activity, int[] minutesOptions) {
        this.activity = activity;
        this.minutesOptions = minutesOptions;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        VehicleConfigActivity activity = this.activity;
        // Selections are acted on only while activity.listenersEnabled is true.
        if (!activity.listenersEnabled) return;

        // position must be a valid index into minutesOptions, or this throws. For example, options
        // {1, 5, 10} at position 2 give 10.
        int selectedMinutes = minutesOptions[position];

        // The static field is updated as well as the preference, so running code sees the new
        // value without reading preferences.
        BikeHelper.connectionMode = selectedMinutes;
        activity.getSharedPreferences("BikeFreqPrefs", Context.MODE_PRIVATE)
                .edit()
                .putInt("autoLockDelayMinutes", selectedMinutes)
                .apply();

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}
}
