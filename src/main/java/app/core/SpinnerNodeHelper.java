/*
 * Accessibility helper for a SpinnerView that returns the given PopupHelper as its node provider.
 * On an item click while the spinner's internal popup is hidden, it moves the drop-down to offsets
 * computed by SpinnerMetrics. The click is reported as handled either way.
 */
package app.core;

import android.view.View;

public final class SpinnerNodeHelper extends ViewAccessHelper {
    public final SpinnerView spinner;
    public final PopupHelper helper;

    public SpinnerNodeHelper(SpinnerView spinner, View view, PopupHelper helper) {
        super(view);
        this.spinner = spinner;
        this.helper = helper;
    }

    @Override
    public final NodeProvider getNodeProvider() {
        return this.helper;
    }

    @Override
    public final boolean performItemClick() {
        if (!this.spinner.getInternalPopup().isShowing()) {
            int horizontal = SpinnerMetrics.computeHorizontal(this.spinner);
            int vertical = SpinnerMetrics.computeVertical(this.spinner);
            this.spinner.dropDown.setPosition(horizontal, vertical);
        }

        return true;
    }
}
