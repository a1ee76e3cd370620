package app.core;

import android.content.Context;
import android.view.View;

/** A view that a click flips between state 1 and state 2. */
public class StateToggleView extends View {
    public int state;

    public StateToggleView(Context context) {
        super(context);
    }

    public void setState(int state) {
        this.state = state;
        refreshDrawableState();
        invalidate();
    }
}
