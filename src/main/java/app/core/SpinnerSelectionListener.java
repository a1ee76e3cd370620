/*
 * Routes a spinner selection by kind, either to the trip list's month filter or to a plain
 * Runnable. The type of target must match kind, or the cast throws ClassCastException.
 */
package app.core;

import android.view.View;
import android.widget.AdapterView;

import com.du.dtc.bike.activity.TripListActivity;

/**
 * Spinner selections: kind 0 reruns a Runnable (target), kind 3 applies the trip list's month
 * filter (target is the TripListActivity).
 */
public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final int kind;
    public final Object target;

    public SpinnerSelectionListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (kind) {
            case 3: {
                TripListActivity activity = (TripListActivity) target;
                // The position is stored as the month as it is, so the spinner's item order sets
                // the month numbering.
                activity.selectedMonth = position;
                activity.refreshTripList();
                break;
            }
            // Every kind other than 3, not only 0, treats target as a Runnable.
            default:
                ((Runnable) target).run();
                break;
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
