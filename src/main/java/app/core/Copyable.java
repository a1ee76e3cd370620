/*
 * Implementations return a copy of themselves from copy().
 */
package app.core;

public interface Copyable {
    Copyable copy();
}
