/*
 * Exposes a DataSource as state together with a readiness flag.
 */
package app.core;

public interface StateHolder {

    DataSource getState();
    boolean isReady();
}
