package app.core;

import android.view.View;
import android.widget.RadioGroup;

import com.du.dtc.bike.activity.HistoryActivity;

/**
 * The history range buttons of rg_view_mode, in layout order: custom day and times (rangeMode 1),
 * last 2 days (2), last 60 days (3). Only the custom range shows the time filter.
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
        View button = group.findViewById(checkedId);
        if (button == null) return;
        HistoryActivity activity = this.activity;
        int index = group.indexOfChild(button);
        activity.rangeMode = index + 1;
        activity.timeFilterContainer.setVisibility(activity.rangeMode == 1 ? View.VISIBLE : View.GONE);
        activity.reloadHistory();
    }
}
