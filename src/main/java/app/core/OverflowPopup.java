package app.core;

import android.view.View;
import android.widget.PopupWindow;

/** The popup listing the overflow items of an action menu, shown under its anchor. */
public final class OverflowPopup {
    public final PopupWindow window;
    public View anchorView;

    public OverflowPopup(PopupWindow window, View anchorView) {
        this.window = window;
        this.anchorView = anchorView;
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    public void showPopup(int xOffset, int yOffset, boolean useOffsets, boolean showTitle) {
        if (useOffsets) window.showAsDropDown(anchorView, xOffset, yOffset);
        else window.showAsDropDown(anchorView);
    }
}
