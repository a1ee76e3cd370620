package app.core;

import android.view.View;
import android.widget.RadioGroup;

import com.du.dtc.bike.R;
import com.du.dtc.bike.activity.HistoryActivity;

/**
 * The history range buttons of rg_view_mode: custom day and times (rangeMode 1), last 2 days (2),
 * last 60 days (3). Only the custom range shows the date and time filter.
 */
public final class ViewModeCheckedListener implements RadioGroup.OnCheckedChangeListener {
    public final int kind;
    public final HistoryActivity activity;

    public ViewModeCheckedListener(int kind, HistoryActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        HistoryActivity activity = this.activity;
        if (checkedId == R.id.rb_range_custom) {
            activity.rangeMode = 1;
        } else if (checkedId == R.id.rb_range_2_days) {
            activity.rangeMode = 2;
        } else if (checkedId == R.id.rb_range_60_days) {
            activity.rangeMode = 3;
        } else {
            return;
        }
        activity.timeFilterContainer.setVisibility(activity.rangeMode == 1 ? View.VISIBLE : View.GONE);
        activity.reloadHistory();
    }
}
