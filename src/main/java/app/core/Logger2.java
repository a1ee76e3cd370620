package app.core;

import android.database.sqlite.SQLiteProgram;
import android.util.Log;

import java.util.Locale;

/**
 * A named constant with a kind: kind 1 is a marker object compared by reference (a coroutine
 * state such as CLOSED), kind 0 a plain SQL query text, and a tagged logger for the update
 * listener registry.
 */
public final class Logger2 implements SupportQuery {
    public final String text;
    public final int kind;

    public Logger2(String text, int kind) {
        this.text = text;
        this.kind = kind;
    }

    @Override
    public String getSql() {
        return text;
    }

    /** Kind 0 is complete SQL text: there are no parameters to bind. */
    @Override
    public void bindTo(SQLiteProgram program) {
    }

    /** Logs format with args under this tag at info level. */
    public void log(String format, Object[] args) {
        Log.i(text, String.format(Locale.US, format, args));
    }

    @Override
    public String toString() {
        return kind == 1 ? "<" + text + ">" : text;
    }
}
