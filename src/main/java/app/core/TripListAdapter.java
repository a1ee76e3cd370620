/*
 * Shows trips grouped by day in a RecyclerView. allItems holds TripSummary day headers, each
 * followed by that day's TripEntity rows, and visibleItems is the filtered copy the adapter reads.
 * View type 0 is a header bound to a DetailViewHolder; any other type is a trip row bound to an
 * ItemViewHolder. toggleDay flips a day's key in expandedDays, rebuilds visibleItems and refreshes
 * the whole list. After filling allItems, callers must call rebuildVisibleItems before any rows
 * appear.
 */
package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.du.dtc.bike.R;
import com.du.dtc.bike.db.TripEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

public final class TripListAdapter extends RecyclerAdapter {

    /**
     * rebuildVisibleItems depends on this order: each trip belongs to the nearest header before
     * it.
     */
    public final ArrayList<Object> allItems = new ArrayList<>();
    public final ArrayList<Object> visibleItems = new ArrayList<>();
    /**
     * Holds dayTimestamp keys. A present key makes rebuildVisibleItems drop that day's trips.
     */
    public final HashSet<Long> expandedDays = new HashSet<>();

    /**
     * The formatters are reused for every bind instead of being created per row. Both use the
     * default locale and time zone.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    @Override
    public int getItemCount() {
        return visibleItems == null ? 0 : visibleItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a TripSummary gets type 1, and onBindViewHolder then casts it to
        // TripEntity.
        return visibleItems.get(position) instanceof TripSummary ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(AnimViewHolder animViewHolder, int position) {
        Object item = visibleItems.get(position);
        Context context = animViewHolder.itemView.getContext();

        // The holder class follows from the view type chosen in onCreateViewHolder, so header
        // positions always reach this branch.
        if (animViewHolder instanceof DetailViewHolder) {
            DetailViewHolder detailVh = (DetailViewHolder) animViewHolder;
            TripSummary summary = (TripSummary) item;
            boolean isExpanded = expandedDays.contains(summary.dayTimestamp);

            detailVh.titleView.setText(dateFormat.format(new Date(summary.dayTimestamp)));
            detailVh.valueView
                    .setText(String.format(Locale.getDefault(), "%.1f km", summary.totalDistance));
            detailVh.subtitleView
                    .setText(context.getString(R.string.trip_total_soc_used, summary.totalSocUsed));

            detailVh.statusView.setText(String.format(Locale.getDefault(), "📍 %.1f → %.1f km", summary.startOdo,
                    summary
                    .endOdo));
            // Shows › when the day's key is in expandedDays and its trips are hidden, and ⌄
            // otherwise.
            detailVh.unitView.setText(isExpanded ? "›" : "⌄");

            // Listeners are rebuilt on every bind, 0 for the whole row and 1 for the button. A
            // recycled holder therefore never keeps a previous day's summary.
            DayClickListener dayClickListener = new DayClickListener(this, summary, 0);
            detailVh.itemView.setOnClickListener(dayClickListener);
            detailVh.unitView.setOnClickListener(new DayClickListener(this, summary, 1));
        }
        else {
            ItemViewHolder itemViewHolder = (ItemViewHolder) animViewHolder;
            TripEntity tripEntity = (TripEntity) item;

            // Start and end times in HH:mm, such as 🕒 07:05 → 07:40.
            itemViewHolder.subtitleView
                    .setText("🕒 " + this.timeFormat.format(new Date(tripEntity.startTime)) + " → " + this.timeFormat
                            .format(new Date(tripEntity.endTime)));
            itemViewHolder
                    .titleView
                    .setText
                            (String.format(Locale.getDefault(), "%.1f km", ((TripEntity) item).distance));
            // %.0f%% rounds the state of charge, so 80.4 and 61.6 print as 🔋 80% → 62%.
            itemViewHolder
                    .timeView
                    .setText(String
                            .format(Locale
                                    .getDefault(), "🔋 %.0f%% → %.0f%%", tripEntity.startSoc, tripEntity.endSoc));

            itemViewHolder.statusView
                    .setText(String
                            .format(Locale
                                    .getDefault(), "📍 ODO: %.1f → %.1f", tripEntity.startOdo, tripEntity.endOdo));

            itemViewHolder.distanceView.setText(context.getString(R.string.trip_max_speed, tripEntity.maxSpeed));
            itemViewHolder
                    .batteryView
                    .setText(context.getString(R.string.trip_avg_speed, tripEntity.avgSpeed));
        }
    }

    @Override
    public AnimViewHolder onCreateViewHolder(ViewGroup viewGroup, int n) {
       // Only view type 0 inflates the day header. Every other type inflates the trip layout.
       if (n == 0) {

           View dayHeaderView = LayoutInflater
                   .from(viewGroup.getContext())
                   .inflate(R.layout.item_trip_day_header, viewGroup, false);
           DetailViewHolder detailViewHolder = new DetailViewHolder(dayHeaderView);
           detailViewHolder.titleView = (TextView)dayHeaderView.findViewById(R.id.tv_date);
           detailViewHolder.valueView = (TextView)dayHeaderView.findViewById(R.id.tv_total_distance);
           detailViewHolder.subtitleView = (TextView)dayHeaderView.findViewById(R.id.tv_total_soc);
           detailViewHolder.statusView = (TextView)dayHeaderView.findViewById(R.id.tv_odo_range);
           detailViewHolder.unitView = (TextView)dayHeaderView.findViewById(R.id.btn_expand);

           return detailViewHolder;
       }

        View tripView = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.item_trip, viewGroup, false);
        ItemViewHolder itemViewHolder = new ItemViewHolder(tripView);
        itemViewHolder.titleView = (TextView)tripView.findViewById(R.id.tv_distance);
        itemViewHolder.subtitleView = (TextView)tripView.findViewById(R.id.tv_time);
        itemViewHolder.timeView = (TextView)tripView.findViewById(R.id.tv_soc);
        itemViewHolder.statusView = (TextView)tripView.findViewById(R.id.tv_odo);
        itemViewHolder.distanceView = (TextView)tripView.findViewById(R.id.tv_max_speed);
        itemViewHolder.batteryView = (TextView)tripView.findViewById(R.id.tv_avg_speed);

        return itemViewHolder;
    }

    public void rebuildVisibleItems() {
        visibleItems.clear();
        // shouldSkip carries the latest header's hidden state to the trips after it, and starts
        // false, so trips before any header are shown. For [H1 hidden, T1, T2, H2, T3] the result
        // is [H1, H2, T3].
        boolean shouldSkip = false;
        for (Object item : allItems) {
            if (item instanceof TripSummary) {
                TripSummary summary = (TripSummary) item;
                // Trips of a day whose key is in the set are hidden
                shouldSkip = expandedDays.contains(summary.dayTimestamp);
                visibleItems.add(item);
                continue;
            }
            if (shouldSkip) continue;

            visibleItems.add(item); }
    }

    public void toggleDay(TripSummary summary) {
        long dayKey = summary.dayTimestamp;
        if (expandedDays.contains(dayKey)) {
            expandedDays.remove(dayKey);
        } else {
            expandedDays.add(dayKey);
        }
        rebuildVisibleItems();
        // The whole list is refreshed, because hiding or showing a day can add or remove many rows
        // at once.
        notifyDataSetChanged();
    }
}
