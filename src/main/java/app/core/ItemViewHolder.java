/*
 * Row holder with six text views. This constructor leaves them null, so whoever creates it must
 * assign them before binding data.
 */
package app.core;

import android.view.View;
import android.widget.TextView;

public final class ItemViewHolder extends AnimViewHolder {
    public TextView titleView;
    public TextView subtitleView;
    public TextView distanceView;
    public TextView batteryView;
    public TextView statusView;
    public TextView timeView;

    public ItemViewHolder(View view) {
        super(view);
    }
}
