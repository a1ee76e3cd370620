/*
 * Focus listener whose reaction depends on kind. Kind 0 asks a BottomSheetController to update its
 * icon on any focus change. Any other kind records focus on an ExpandState and refreshes it, and
 * clears the checked and dirty state when focus is lost.
 */
package app.core;

import android.view.View;

public final class ViewFocusListener implements View.OnFocusChangeListener {
    public final FocusOwner owner;
    public final int kind;
    public ViewFocusListener(FocusOwner owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (kind) {
            case 0:
                BottomSheetController controller = (BottomSheetController) owner;
                controller.showIcon(controller.shouldShowIcon());
                return;
            default:
                ExpandState expandState = (ExpandState) owner;
                expandState.hasFocus = hasFocus;
                expandState.updateState();
                // updateState runs with the new focus value first, so on focus loss the state is
                // refreshed before setChecked(false) and the dirty reset.
                if (!hasFocus) {
                    expandState.setChecked(false);
                    expandState.dirty = false;
                }
        }
    }
}
