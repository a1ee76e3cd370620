package app.core;

/**
 * WorkManager's log tag helper and its process-wide instance. The history charts also use a
 * plain instance as the fill formatter of their data sets.
 */
public class Logger {
    /** The key of a coroutine's job in its context. */
    public static final ContextKey jobKey = new ContextKey() {
    };

    private static Logger instance;

    public static synchronized Logger get() {
        if (instance == null) instance = new Logger();
        return instance;
    }

    /** "WM-" followed by at most the first 20 characters of tag, within Android's 23-char limit. */
    public static String tagWithPrefix(String tag) {
        return "WM-" + (tag.length() >= 20 ? tag.substring(0, 20) : tag);
    }
}
