/*
 * Marker interface that adds no members of its own to ComponentBase.
 */
package app.core;

public interface SharedContract extends ComponentBase {
}
