/*
 * Keeps an integer EditText within [min, max] when it loses focus. An out-of-range value is
 * replaced by the nearer limit, with a short toast naming that limit. Text that does not parse as
 * an int is replaced by the minimum, with no toast.
 */
package app.core;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.du.dtc.bike.activity.VehicleConfigActivity;

public final class RangeFocusListener implements View.OnFocusChangeListener {
    public final VehicleConfigActivity activity;
    public final EditText input;
    public final int maxValue;
    public final int minValue;

    public RangeFocusListener(VehicleConfigActivity vehicleConfigActivity, EditText editText, int min, int max) {
        this.activity = vehicleConfigActivity;
        this.input = editText;
        this.minValue = min;
        this.maxValue = max;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean z) {
        EditText editText = this.input;
        int min = this.minValue;
        int max = this.maxValue;
        VehicleConfigActivity vehicleConfigActivity = this.activity;
        vehicleConfigActivity.getClass();
        // Checks run only when focus leaves the field, so typing is never interrupted.
        if (!z) {
            try {
                // With min 10 and max 100, "5" becomes "10" and "150" becomes "100", each with a
                // toast; "50" is left as it is.
                int parseInt = Integer.parseInt(editText.getText().toString());
                if (parseInt < min) {
                    editText.setText(String.valueOf(min));
                    Toast.makeText(vehicleConfigActivity, "⚠️ Đưa về giá trị tối thiểu: " + min, Toast.LENGTH_SHORT).show();
                } else if (parseInt > max) {
                    editText.setText(String.valueOf(max));
                    Toast.makeText(vehicleConfigActivity, "⚠️ Đưa về giá trị tối đa: " + max, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception unused) {
                // Empty text, non-digits, or a number beyond int range make parseInt throw, so the
                // field silently resets to the minimum.
                editText.setText(String.valueOf(min));
            }
        }
    }
}
