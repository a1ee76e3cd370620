package app.core;

/**
 * Marker type that adds no members beyond ComponentBase.
 */
public interface TaskHandle extends ComponentBase {
}
