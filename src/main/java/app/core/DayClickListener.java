package app.core;

import android.view.View;

/**
 * A tap on a day header (kind 0) or on its expand button (kind 1): shows or hides that day's trips.
 */
public final class DayClickListener implements View.OnClickListener {
    public final TripListAdapter adapter;
    public final TripSummary summary;
    public final int kind;

    public DayClickListener(TripListAdapter adapter, TripSummary summary, int kind) {
        this.adapter = adapter;
        this.summary = summary;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        adapter.toggleDay(summary);
    }
}
