package app.core;

/**
 * Hands an activity (target) to work that runs off the UI thread and posts back to it; kind tells
 * the callers' roles apart (20: the health analysis of HealthActivity).
 */
public final class ActivityRef {
    public final int kind;
    public final Object target;

    public ActivityRef(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
