package app.core;

import android.view.View;
import android.widget.CompoundButton;

/** Shows the settings layout below a switch only while the switch is on. */
public final class VisibilityToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final View layout;
    public final int kind;

    public VisibilityToggleListener(View layout, int kind) {
        this.layout = layout;
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        layout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }
}
