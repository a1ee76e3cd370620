package app.core;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/** Moves a bottom sheet to the state it is settling towards. */
public final class BottomSheetController {
    public final BottomSheetBehavior behavior;
    public int targetState;

    public BottomSheetController(BottomSheetBehavior behavior, int targetState) {
        this.behavior = behavior;
        this.targetState = targetState;
    }

    public void settle(boolean animate) {
        behavior.C(targetState);
    }
}
