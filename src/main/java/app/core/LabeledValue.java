/*
 * Immutable record that pairs an integer code with title, summary and detail strings.
 */
package app.core;

public final class LabeledValue {
    public final int code;
    public final String title;
    public final String summary;
    public final String detail;

    public LabeledValue(int code, String title, String summary, String detail) {
        this.code = code;
        this.title = title;
        this.summary = summary;
        this.detail = detail;
    }
}
