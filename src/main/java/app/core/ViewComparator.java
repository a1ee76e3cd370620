/*
 * Provides several orderings under one Comparator, chosen by kind: views by elevation, scroll
 * entries, ordered items, or views by top edge.
 */
package app.core;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Comparator;

public final class ViewComparator implements Comparator {
    public final int kind;

    public ViewComparator(int type) {
        this.kind = type;
    }

    @Override
    public int compare(Object o1, Object o2) {
        switch (kind) {
            case 0:
                View v1_elevation = (View) o1;
                View v2_elevation = (View) o2;
                float el1 = ViewCompatHelper.getZ(v1_elevation);
                float el2 = ViewCompatHelper.getZ(v2_elevation);

                // Higher Z sorts first, giving descending elevation.
                if (el1 > el2) {
                    return -1;
                } else if (el1 < el2) {
                    return 1;
                }
                return 0;

            case 1:
                ScrollInfo info1 = (ScrollInfo) o1;
                ScrollInfo info2 = (ScrollInfo) o2;
                RecyclerView rv1 = info1.recyclerView;

                boolean isRv1Null = (rv1 == null);
                boolean isRv2Null = (info2.recyclerView == null);

                // Entries with a null recyclerView sort after those that have one.
                if (isRv1Null != isRv2Null) {
                    return isRv1Null ? 1 : -1;
                }

                // Valid entries come first. Within the same validity, the larger offset comes
                // first: offsets 10 and 30 give 20, placing the 30 entry ahead. Equal offsets fall
                // back to ascending position.
                if (info1.valid == info2.valid) {
                    int offsetDiff = info2.offset - info1.offset;
                    if (offsetDiff == 0) {
                        return info1.position - info2.position;
                    }
                    return offsetDiff;
                }

                return info1.valid ? -1 : 1;

            case 2:
                OrderedItem item1 = (OrderedItem) o1;
                OrderedItem item2 = (OrderedItem) o2;
                // Ascending order value.
                return item1.order - item2.order;

            default:
                View t1_top = (View) o1;
                View t2_top = (View) o2;
                // Default: ascending top coordinate, so views higher on screen come first.
                return t1_top.getTop() - t2_top.getTop();
        }
    }
}
