/*
 * Holds a zero default level; loading the class builds a prefixed logger tag and checks that it is
 * not null.
 */
package app.core;

public abstract class BatteryChargeLogger {
    public static final int DEFAULT_LEVEL;

    static {
        DEFAULT_LEVEL = 0;
        Checks.checkNotNullExpressionValue(Logger.tagWithPrefix("BatteryChrgTracker"), "tagWithPrefix(\"BatteryChrgTracker\")");
    }
}
