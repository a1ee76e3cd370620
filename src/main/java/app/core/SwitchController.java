package app.core;

import android.widget.CompoundButton;

/** Moves a switch to the state it was asked for. */
public final class SwitchController {
    public final CompoundButton button;
    public boolean requestedState;

    public SwitchController(CompoundButton button) {
        this.button = button;
    }

    public void applyState(boolean animate) {
        button.setChecked(requestedState);
        if (!animate) button.jumpDrawablesToCurrentState();
    }
}
