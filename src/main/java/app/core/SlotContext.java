package app.core;

/** The context in which a segment slot is cleaned. */
public interface SlotContext {
}
