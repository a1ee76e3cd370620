/*
 * Adds a pending index, an active flag and an index to BaseState.
 */
package app.core;

public final class ExtendedState extends BaseState {
    public int pendingIndex;
    public boolean active;
    public int index;
}
