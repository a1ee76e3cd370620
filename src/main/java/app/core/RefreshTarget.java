package app.core;

/** Refreshes itself when its broadcast arrives. */
public interface RefreshTarget {
    void refresh();
}
