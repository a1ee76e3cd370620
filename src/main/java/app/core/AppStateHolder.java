/*
 * Combines result handling and state sourcing, and shares AppStateKey.INSTANCE as the default
 * state.
 */
package app.core;

public interface AppStateHolder extends ResultHandler, StateSource {
    AppStateKey DEFAULT_STATE = AppStateKey.INSTANCE;
}
