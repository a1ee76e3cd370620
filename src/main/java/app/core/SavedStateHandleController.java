package app.core;

import androidx.lifecycle.Lifecycle;

/** Ties a view model's saved state to a registry and a lifecycle; b tells it is attached. */
public final class SavedStateHandleController {
    public boolean b;

    public void c(StateRegistry registry, Lifecycle lifecycle) {
        if (b) throw new IllegalStateException("Already attached to lifecycleOwner");
        b = true;
    }
}
