/*
 * Walks list item views in layout order, keeping a cursor in currentPosition that moves by
 * direction. Without a scrap list, nextView asks the recycler for the view at the cursor and steps
 * one position. With scrapList set, it returns only the scrap view at the cursor and then jumps
 * the cursor to the nearest remaining scrap position ahead through findNextPosition.
 */
package app.core;

import android.view.View;

import java.util.List;

public final class ChildCursor {
    public int available;
    public int currentPosition;
    public int direction;
    public int extra;
    public int firstVisible;
    public boolean infinite;
    public int itemCount;
    public int lastVisible;
    public int offset;
    public List scrapList;
    public int scrollingOffset;
    public boolean valid;

    /**
     * Chooses the non-removed scrap view, other than the given one, with the smallest nonnegative
     * distance ahead along direction. With currentPosition 5, direction -1 and scrap positions 3,
     * 4 and 7, the distances are 2, 1 and -2, so position 4 wins. With no candidate,
     * currentPosition becomes -1.
     */
    public final void findNextPosition(View view) {
        int minDistance;
        int size = this.scrapList.size();
        int minDistance2 = Integer.MAX_VALUE;
        View candidate = null;
        int i = 0;
        while (i < size) {
            View child = ((ListItemHolder) this.scrapList.get(i)).itemView;
            ListItemLayoutParams layoutParams = (ListItemLayoutParams) child.getLayoutParams();
            if (child == view) {
                minDistance = minDistance2;
            } else if (layoutParams.holder.isRemoved()) {
                minDistance = minDistance2;
            } else {
                // Multiplying by direction makes positions behind the cursor negative, so the
                // check below skips them.
                int distance = (layoutParams.holder.getLayoutPosition() - this.currentPosition) * this.direction;
                if (distance >= 0) {
                    if (distance < minDistance2) {
                        candidate = child;
                        // A distance of 0 cannot be beaten, so the scan stops here.
                        if (distance == 0) {
                            break;
                        } else {
                            minDistance = distance;
                        }
                    } else {
                        minDistance = minDistance2;
                    }
                } else {
                    minDistance = minDistance2;
                }
            }
            i++;
            minDistance2 = minDistance;
        }
        if (candidate == null) {
            this.currentPosition = -1;
        } else {
            this.currentPosition = ((ListItemLayoutParams) candidate.getLayoutParams()).holder.getLayoutPosition();
        }
    }

    public final View nextView(ItemRecycler recycler) {
        List list = this.scrapList;
        if (list != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                View view = ((ListItemHolder) this.scrapList.get(i)).itemView;
                ListItemLayoutParams layoutParams = (ListItemLayoutParams) view.getLayoutParams();
                // Removed holders never match; if no scrap view is at the cursor, the method
                // returns null and the cursor stays where it was.
                if (!layoutParams.holder.isRemoved() && this.currentPosition == layoutParams.holder.getLayoutPosition()) {
                    findNextPosition(view);
                    return view;
                }
            }
            return null;
        }
        View view2 = recycler.getHolderForPosition(this.currentPosition, Long.MAX_VALUE).itemView;
        this.currentPosition += this.direction;
        return view2;
    }
}
