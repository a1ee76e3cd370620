/*
 * When the dropdown closes, marks the shared ExpandState as dismissed, records when, and collapses
 * it.
 */
package app.core;

import android.widget.AutoCompleteTextView;

public final class DismissListener implements AutoCompleteTextView.OnDismissListener {
    public final ExpandState state;

    public DismissListener(ExpandState expandState) {
        this.state = expandState;
    }

    @Override
    public final void onDismiss() {
        ExpandState expandState = this.state;
        expandState.dismissed = true;
        // Wall-clock milliseconds, so anything compared with this value must also come from
        // System.currentTimeMillis.
        expandState.dismissedAt = System.currentTimeMillis();
        expandState.setExpanded(false);
    }
}
