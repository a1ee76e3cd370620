/*
 * Wraps an AccessibilityNodeInfo.CollectionItemInfo; obtain builds one for a cell from its row and
 * column index and span, with the heading flag always false and the selected state as given.
 */
package app.core;

import android.view.accessibility.AccessibilityNodeInfo;

public final class CollectionItemHolder {
    public final Object info;

    public CollectionItemHolder(AccessibilityNodeInfo.CollectionItemInfo info) {
        this.info = info;
    }

    public static CollectionItemHolder obtain(boolean selected, int rowIndex, int rowSpan, int columnIndex, int columnSpan) {
        return new CollectionItemHolder(AccessibilityNodeInfo.CollectionItemInfo.obtain(rowIndex, rowSpan, columnIndex, columnSpan, false, selected));
    }
}
