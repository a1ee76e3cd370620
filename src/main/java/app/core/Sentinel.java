/*
 * Provides a shared INSTANCE and adds no fields or methods to Symbol.
 */
package app.core;

public final class Sentinel extends Symbol {
    public static final Sentinel INSTANCE = new Sentinel();
}
