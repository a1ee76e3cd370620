package app.core;

/** Sizes of the segment chains. */
public final class Limits {
    /** Slots per segment. */
    public static final int slotCount = 32;
}
