package app.core;

/**
 * Stores the given session as is, without a null check.
 */
public final class SourceHolder {
    public final Session delegate;

    public SourceHolder(Session session) {
        this.delegate = session;
    }
}
