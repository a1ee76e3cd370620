package app.core;

/** The state of a job with no handlers yet, active or new. */
public final class BooleanFlag {
    public final boolean isActive;

    public BooleanFlag(boolean isActive) {
        this.isActive = isActive;
    }

    @Override
    public String toString() {
        return "Empty{" + (isActive ? "Active" : "New") + "}";
    }
}
