package app.core;

import android.view.View;
import android.widget.CompoundButton;

import com.du.dtc.bike.activity.WidgetButtonCustomizeActivity;

/** Kind 1: StartActivity's "show all devices" box. Kind 2: shows the second-row slot settings of the widget screen while its switch is on. */
public final class CheckedChangeHandler implements CompoundButton.OnCheckedChangeListener {
    public final Object target;
    public final int kind;

    public CheckedChangeHandler(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        switch (kind) {
            case 1:
                // "Show all devices": the scan callback lists every BLE device, not only bikes.
                ((com.du.dtc.bike.activity.StartActivity) target).bikeRepository.allowAllDevices = isChecked;
                break;
            case 2:
                ((WidgetButtonCustomizeActivity) target).secondRowConfigContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
        }
    }
}
