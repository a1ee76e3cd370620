package app.core;

/** A list node that may be unlinked once nothing uses it. */
public interface Reclaimable {
    boolean isReclaimable();
}
