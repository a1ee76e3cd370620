/*
 * Turns invalidated table ids into table names and passes them to the delegate, but only when some
 * names match. tableIds and tableNames are parallel arrays, so the name at index k belongs to the
 * id at index k. The constructor builds a one-element set for the single-table case once, so it is
 * not rebuilt on each notification.
 */
package app.core;

import java.util.Collections;
import java.util.Set;

public final class InvalidationObserver {
    public final InvalidationCallback delegate;
    public final int[] tableIds;
    public final String[] tableNames;
    public final Set singleTableSet;

    public InvalidationObserver(InvalidationCallback delegate, int[] tableIds, String[] tableNames) {
        this.delegate = delegate;
        this.tableIds = tableIds;
        this.tableNames = tableNames;
        // With no names the singleton is skipped, but the size check below still runs and throws
        // if ids were given.
        boolean hasTables = !(tableNames.length == 0);
        Set set;
        if (hasTables) {
            Set singleton = Collections.singleton(tableNames[0]);
            Checks.checkNotNullExpressionValue(singleton, "singleton(element)");
            set = singleton;
        } else {
            set = EmptyValues.EMPTY_SET;
        }
        this.singleTableSet = set;
        // The arrays must match in length, because notifyTables indexes names by the position of
        // their id.
        boolean sizesMatch = (tableIds.length == tableNames.length);
        if (!sizesMatch) {
            throw new IllegalStateException("Check failed.".toString());
        }
    }

    /**
     * With no ids, nothing is sent. With one id, the prebuilt singleton is sent when that id is
     * present. With several ids, every name whose id is in the set is collected. Example: ids
     * {3,7}, names {"a","b"}, set {7} gives {"b"}.
     */
    public final void notifyTables(Set set) {
        Set set2 = EmptyValues.EMPTY_SET;
        int length = this.tableIds.length;
        if (length != 0) {
            if (length != 1) {
                InvalidatedIdSet hashSet = new InvalidatedIdSet();
                set2 = hashSet;
                int length2 = this.tableIds.length;
                int i = 0;
                // i and tableIndex advance together, so each id is paired with the name at the
                // same index.
                for (int tableIndex = 0; i < length2; tableIndex = tableIndex + 1) {
                    int columnIndex = this.tableIds[i];
                    // The int is boxed to Integer, so the incoming set must hold Integer values to
                    // match.
                    if (set.contains(columnIndex)) {
                        hashSet.add(this.tableNames[tableIndex]);
                    }
                    i = i + 1;
                }
                CollectionUtil.build(hashSet);
            } else if (set.contains(this.tableIds[0])) {
                set2 = this.singleTableSet;
            }
        }

        Set set3 = set2;
        // An empty result never reaches the delegate.
        if (!set3.isEmpty()) {
            this.delegate.onInvalidated(set3);
        }
    }
}
