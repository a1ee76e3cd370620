/*
 * Holds a payload whose type depends on the method called, plus three int fields each method reads
 * its own way. As a prefetch registry, the payload is an int array of position and distance pairs,
 * with count as the number of pairs. applyOffsets treats the payload as a View and moves it by the
 * fields. computeVisibleRange reads a LineValueRenderer payload and stores the visible chart index
 * range. The payload must have the type the called method expects, or its cast throws
 * ClassCastException.
 */
package app.core;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Хранит позиции предварительной загрузки, смещения вида и диапазон видимых точек графика.
 */
public final class PrefetchRecord {

    public Object payload;
    public int maxIndex;
    public int minIndex;
    public int count;

    public PrefetchRecord(Object payload) {
        this.payload = payload;
    }

    public void recordPosition(int position, int pixelDistance) {
        if (position < 0) {
            throw new IllegalArgumentException("Layout positions must be non-negative");
        }
        if (pixelDistance < 0) {
            throw new IllegalArgumentException("Pixel distance must be non-negative");
        }

        // Pairs sit at 2*count and 2*count+1. The first array holds two pairs, all -1. A full
        // array grows to count*4: with count 2, the 4-slot array becomes 8 slots, the old pairs
        // are copied, and the new slots start at 0.
        final int storagePosition = count * 2;
        int[] oldLayoutPrefetchRegistryRegistry = (int[]) payload;
        if (oldLayoutPrefetchRegistryRegistry == null) {
            payload = oldLayoutPrefetchRegistryRegistry = new int[4];
            Arrays.fill(oldLayoutPrefetchRegistryRegistry, -1);
        } else if (storagePosition >= oldLayoutPrefetchRegistryRegistry.length) {
            int[] oldRegistry = oldLayoutPrefetchRegistryRegistry;
            payload = oldLayoutPrefetchRegistryRegistry = new int[count * 4];
            System.arraycopy(oldRegistry, 0, oldLayoutPrefetchRegistryRegistry, 0, oldRegistry.length);
        }

        oldLayoutPrefetchRegistryRegistry[storagePosition] = position;
        oldLayoutPrefetchRegistryRegistry[storagePosition + 1] = pixelDistance;
        count++;
    }

    public void applyOffsets() {
        final View view = (View) payload;
        // Moves the view so its top becomes minIndex + count and its left becomes maxIndex; for
        // example, top 50, minIndex 40 and count 5 give an offset of -5 and a new top of 45.
        int offset = count - (view.getTop() - minIndex);
        WeakHashMap tagHolder = ContentPerformer.tagMap;
        view.offsetTopAndBottom(offset);
        offset = 0 - (view.getLeft() - maxIndex);
        view.offsetLeftAndRight(offset);
    }

    public final void collectPrefetchPositions(RecyclerView view, boolean nested) {
        // Resetting count and refilling with -1 keeps pairs from an earlier pass from being read
        // as current ones.
        count = 0;

        int[] oldLayoutPrefetchRegistryRegistry = (int[]) payload;
        if (oldLayoutPrefetchRegistryRegistry != null) {
            Arrays.fill(oldLayoutPrefetchRegistryRegistry, -1);
        }

        final CarouselLayoutHelperBase layout = view.mLayout;
        if (view.mAdapter != null && layout != null && layout.enabled) {
            if (nested) {
                if (!view.mAdapterHelper.hasPendingUpdates()) {
                    layout.collectInitialPositions(view.mAdapter.getItemCount(), this);
                }
            } else if (!view.hasPendingAdapterUpdates()) {
                layout.collectAdjacentPrefetchPositions(minIndex, maxIndex, view.mState, this);
            }

            int depth = count;
            // A pass that collects more positions than ever before raises the layout's maximum,
            // records whether it was nested, and has the recycler resize its view cache.
            if (depth > layout.maxPrefetchCount) {
                layout.maxPrefetchCount = depth;
                layout.lastForward = nested;
                view.mRecycler.updateViewCacheSize();
            }
        }
    }

    public final void computeVisibleRange(final ChartView view, final ChartData data) {
        ((LineValueRenderer) payload).dataSource.getClass();
        final float animationPhase = 1.0F;
        // The phase is fixed at 1, so the clamp leaves 1 and count equals maxIndex - minIndex;
        // indices 3 and 10 give a count of 7.
        final float totalRange = Math.max(0.0F, Math.min(1.0F, animationPhase));

        final float lowestVisibleX = view.getLowestVisibleX();
        final float highestVisibleX = view.getHighestVisibleX();
        final ChartEntry entryFrom = data.entryForX(lowestVisibleX, Float.NaN, 2);
        final ChartEntry entryTo = data.entryForX(highestVisibleX, Float.NaN, 1);
        final List entries = data.entries;
        if (entryFrom == null) {
            minIndex = 0;
        } else {
            // indexOf gives -1 for an entry not in the list, while a null entry counts as index 0.
            minIndex = entries.indexOf(entryFrom);
        }

        maxIndex = ((entryTo == null) ? 0
                : entries.indexOf(entryTo));
        int max = maxIndex;
        int min = minIndex;
        count = (int) ((max - min) * totalRange);
    }

    public PrefetchRecord() {
    }
}
