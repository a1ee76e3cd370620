package app.core;

/** Identifies one kind of context element. */
public interface ContextKey {
}
