package app.core;

/** A tracked device state and its current value, passed to its listeners. */
public final class ListenerOwner {
    public volatile Object currentState;
}
