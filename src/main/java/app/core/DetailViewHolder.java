/*
 * Row holder with five text slots that the constructor leaves null; whoever binds the row must
 * assign them before reading them.
 */
package app.core;

import android.view.View;
import android.widget.TextView;

public final class DetailViewHolder extends AnimViewHolder {
        public TextView titleView;
        public TextView subtitleView;
        public TextView valueView;
        public TextView unitView;
        public TextView statusView;

        public DetailViewHolder(View itemView) {
            super(itemView);
        }
    }
