/*
 * Removes one listener from the owner's tracker under the tracker's lock. When that removal leaves
 * the set empty, it stops tracking and returns the unit value.
 */
package app.core;

public final class ListenerRemovalTask extends Lambda implements CallbackRunner {
    public final ConstraintController owner;
    public final Listener3 listener;

    public ListenerRemovalTask(ConstraintController owner, Listener3 listener) {
        super(0);
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public Object invoke() {
        ListenerOwner hiddenCallback = this.owner.tracker;
        Listener3 listener = this.listener;
        Checks.checkParameterNotNull(listener, "listener");

        synchronized (hiddenCallback.lock) {
            // An absent listener, or one removed earlier, makes remove return false. Tracking is
            // then left running even if the set is already empty.
            boolean wasRemoved = hiddenCallback.listeners.remove(listener);
            // Stop tracking once the last listener is gone
            if (wasRemoved && hiddenCallback.listeners.isEmpty()) {
                hiddenCallback.stopTracking();
            }
        }

        return UnitValue.INSTANCE;
    }
}
