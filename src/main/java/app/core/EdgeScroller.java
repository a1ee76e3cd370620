package app.core;

import android.view.View;
import android.widget.ListView;

/** Scrolls a list while a drag stays near its top or bottom edge. */
public final class EdgeScroller {
    public final View view;
    public final ListView recyclerView;
    public final ScrollerState scroller = new ScrollerState();
    public boolean running;
    public boolean needsStart;
    public boolean needsCancel;

    public EdgeScroller(ListView list) {
        this.view = list;
        this.recyclerView = list;
    }

    /** True while there is a direction to scroll in and the list can still scroll that way. */
    public boolean isActive() {
        return scroller.direction != 0 && recyclerView.canScrollList(scroller.direction);
    }
}
