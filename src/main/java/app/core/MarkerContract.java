/*
 * Empty interface that only inherits ComponentBase, adding no members of its own.
 */
package app.core;

public interface MarkerContract extends ComponentBase {
}
