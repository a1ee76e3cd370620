/*
 * Listener with an empty body. Because it is a concrete final class, it uses exactly what the
 * Listener interface already provides.
 */
package app.core;

public final class EmptyListener implements Listener {}
