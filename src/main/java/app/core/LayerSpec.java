/*
 * Marker type that adds no members of its own to CollectionMarker.
 */
package app.core;

public interface LayerSpec extends CollectionMarker {
}
