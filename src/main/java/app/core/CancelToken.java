package app.core;

/** Removes a registered completion handler. */
public interface CancelToken {
    void dispose();
}
