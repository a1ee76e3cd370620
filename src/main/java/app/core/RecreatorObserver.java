/*
 * Waits for the first ON_START before asking the registry to schedule recreation; earlier events
 * are ignored.
 */
package app.core;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/** Schedules saved-state recreation once the lifecycle reaches STARTED, then stops observing. */
public final class RecreatorObserver implements LifecycleEventObserver {
    public final StateRegistry registry;
    public final Lifecycle lifecycle;

    public RecreatorObserver(StateRegistry registry, Lifecycle lifecycle) {
        this.registry = registry;
        this.lifecycle = lifecycle;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_START) {
            // Removing itself before scheduling means recreation is scheduled once, even if the
            // lifecycle starts again later.
            lifecycle.removeObserver(this);
            registry.scheduleRecreation();
        }
    }
}
