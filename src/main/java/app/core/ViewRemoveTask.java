package app.core;

import android.view.View;
import android.view.ViewGroup;

/** Ends the removal transition of a view from its parent, then tells the finisher. */
public final class ViewRemoveTask {
    public final ViewGroup parent;
    public final View child;
    public final Finisher finisher;

    public ViewRemoveTask(ViewGroup parent, View child, Finisher finisher) {
        this.parent = parent;
        this.child = child;
        this.finisher = finisher;
    }

    /** Told that the removal is complete. */
    public interface Finisher {
        void finish();
    }
}
