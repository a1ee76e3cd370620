package app.core;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

import com.du.dtc.bike.activity.AdvancedActivity;
import com.du.dtc.bike.activity.VehicleConfigActivity;

/**
 * Kind 0: the advanced screen's search text becomes its lowercase filter. Any other kind: the
 * vehicle screen's odometer offset (km) is kept in BikeHelper.sampleRatio and BikeFreqPrefs
 * "odoOffset" (a double stored as its long bits, as MyBikeApp reads it).
 */
public final class SwitchingTextWatcher implements TextWatcher {
    public final Object target;
    public final int kind;

    public SwitchingTextWatcher(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        switch (kind) {
            case 0: {
                AdvancedActivity activity = (AdvancedActivity) target;
                activity.searchQuery = s.toString().trim().toLowerCase();
                activity.refreshGroups();
                break;
            }
            default: {
                VehicleConfigActivity activity = (VehicleConfigActivity) target;
                String text = s.toString().trim();
                double offset;
                try {
                    offset = text.isEmpty() ? 0.0 : Double.parseDouble(text);
                } catch (NumberFormatException e) {
                    return;
                }
                BikeHelper.sampleRatio = offset;
                activity.getSharedPreferences("BikeFreqPrefs", Context.MODE_PRIVATE).edit()
                        .putLong("odoOffset", Double.doubleToLongBits(offset)).apply();
                break;
            }
        }
    }
}
