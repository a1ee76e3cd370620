package app.core;

import androidx.customview.widget.ViewDragHelper;

/** The drag helper that settles a sheet or a swiped view after the finger lifts. */
public final class SheetController {
    public final ViewDragHelper helper;

    public SheetController(ViewDragHelper helper) {
        this.helper = helper;
    }

    /** Moves the view one step on; true while it has not come to rest. */
    public boolean continueSettling() {
        return helper.continueSettling(true);
    }

    /** Puts the helper in the given drag state; only going idle (0) is asked for. */
    public void setState(int state) {
        if (state == ViewDragHelper.STATE_IDLE && helper.getViewDragState() != ViewDragHelper.STATE_IDLE) helper.abort();
    }
}
