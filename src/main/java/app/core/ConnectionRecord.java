/*
 * Mutable record for one connection entry: title, subtitle and summary can be edited, while the
 * address and rank are fixed. originalSummary keeps the summary given at construction, even after
 * summary is changed.
 */
package app.core;

public final class ConnectionRecord {
    public String title;
    public final String address;
    public final int rank;
    public String subtitle;
    public String summary;
    public final String originalSummary;

    public ConnectionRecord(String title, String address, String subtitle, String summary, int rank) {
        this.title = title;
        this.address = address;
        this.subtitle = subtitle;
        this.summary = summary;
        this.originalSummary = summary;
        this.rank = rank;
    }
}
