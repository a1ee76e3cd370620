package app.core;

import java.util.Set;

/**
 * Observer of tables of the database: told the names of the observed tables that changed.
 */
public abstract class InvalidationCallback {
    public final String[] tables;

    public InvalidationCallback(String[] tables) {
        this.tables = tables;
    }

    public abstract void onInvalidated(Set tables);
}
