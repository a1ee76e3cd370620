package app.core;

/** Library debug switches. */
public final class Config {
    /** Coroutine debug mode, on when the "kotlinx.coroutines.debug" system property is "on". */
    public static final boolean debug = "on".equals(System.getProperty("kotlinx.coroutines.debug"));
}
