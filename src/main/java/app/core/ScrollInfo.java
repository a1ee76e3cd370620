/*
 * Mutable record of a RecyclerView scroll position, with an offset, a scroll delta and a validity
 * flag.
 */
package app.core;

import androidx.recyclerview.widget.RecyclerView;

public final class ScrollInfo {
    public boolean valid;
    public int position;
    public int offset;
    public RecyclerView recyclerView;
    public int scrollDelta;
}
