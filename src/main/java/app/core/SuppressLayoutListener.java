/*
 * Transition listener that toggles layout suppression on one ViewGroup. Start and pause clear
 * suppression, and resume sets it. End clears it only if start never ran, then detaches the
 * listener.
 */
package app.core;

import android.view.ViewGroup;

public final class SuppressLayoutListener extends TransitionCallbacks {
    public final ViewGroup viewGroup;
    public boolean suppressed;

    public SuppressLayoutListener(ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
        this.suppressed = false;
    }

    @Override
    public final void onTransitionStart() {
        BaseUiHelper.suppressLayout(this.viewGroup, false);
        // Records that start already cleared suppression, so onTransitionEnd skips a second call.
        this.suppressed = true;
    }

    @Override
    public final void onTransitionEnd(SceneTransition transition) {
        if (!this.suppressed) {
            BaseUiHelper.suppressLayout(this.viewGroup, false);
        }
        // Detaching here means the listener acts for a single run of the transition.
        transition.removeListener(this);
    }

    @Override
    public final void onTransitionPause() {
        BaseUiHelper.suppressLayout(this.viewGroup, false);
    }

    @Override
    public final void onTransitionResume() {
        BaseUiHelper.suppressLayout(this.viewGroup, true);
    }
}
