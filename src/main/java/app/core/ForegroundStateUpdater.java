package app.core;

/** Moves a running work to the foreground with its notification. */
public interface ForegroundStateUpdater {
}
