// Stands in for Material's CarouselLayoutManager (com.google.android.material): reached from
// library code only, through the R8-renamed e0() (refresh the keylines after a size change).
package com.google.android.material.carousel;

import androidx.recyclerview.widget.RecyclerView;

public class CarouselLayoutManager extends RecyclerView.LayoutManager {
    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    /** Lays the items out again for the new size. */
    public void e0() {
        requestLayout();
    }
}
