package app.core;

/** The saved-state registry of an owner; notes that saved state must be recreated on next start. */
public final class StateRegistry {
    public boolean recreationScheduled;

    public void scheduleRecreation() {
        recreationScheduled = true;
    }
}
