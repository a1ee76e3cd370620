/*
 * Collection view over a MapHolder that reads each element with get(index, 1). Reads and removals
 * act on the holder itself, while adds are refused.
 */
package app.core;

import java.util.Collection;
import java.util.Iterator;

public final class MapKeySetView implements Collection {
    public final MapHolder map;

    public MapKeySetView(MapHolder mapHolder) {
        this.map = mapHolder;
    }

    @Override // java.util.Collection
    public final boolean add(Object element) {
        throw new UnsupportedOperationException();
    }

    @Override // java.util.Collection
    public final boolean addAll(Collection elements) {
        throw new UnsupportedOperationException();
    }

    @Override // java.util.Collection
    public final void clear() {
        // Clears the whole holder, not just this view.
        this.map.clear();
    }

    @Override // java.util.Collection
    public final boolean contains(Object element) {
        return this.map.indexOf(element) >= 0;
    }

    @Override // java.util.Collection
    public final boolean containsAll(Collection elements) {
        Iterator iterator = elements.iterator();
        while (iterator.hasNext()) {
            if (!contains(iterator.next())) {
                return false;
            }
        }
        return true;
    }

    @Override // java.util.Collection
    public final boolean isEmpty() {
        return this.map.size() == 0;
    }

    @Override // java.util.Collection
    public final Iterator iterator() {
        return new KeyIterator(this.map, 1);
    }

    @Override // java.util.Collection
    public final boolean remove(Object element) {
        MapHolder mapHolder = this.map;
        // Only the first match found by indexOf is removed.
        int index = mapHolder.indexOf(element);
        if (index < 0) {
            return false;
        }
        mapHolder.removeAt(index);
        return true;
    }

    @Override // java.util.Collection
    public final boolean removeAll(Collection elements) {
        MapHolder mapHolder = this.map;
        int size = mapHolder.size();
        boolean removed = false;
        int index = 0;
        // After a removal, later entries shift down one slot. Stepping index and size back makes
        // the shifted entry get checked next. For example, removing {a, b} from [a, b, c] removes
        // a at 0, then b, which has moved to 0, leaving [c].
        while (index < size) {
            if (elements.contains(mapHolder.get(index, 1))) {
                mapHolder.removeAt(index);
                index--;
                size--;
                removed = true;
            }
            index++;
        }
        return removed;
    }

    @Override // java.util.Collection
    public final boolean retainAll(Collection elements) {
        MapHolder mapHolder = this.map;
        int size = mapHolder.size();
        boolean removed = false;
        int index = 0;
        // Same shift handling as removeAll, but it removes entries the argument does not contain.
        while (index < size) {
            if (!elements.contains(mapHolder.get(index, 1))) {
                mapHolder.removeAt(index);
                index--;
                size--;
                removed = true;
            }
            index++;
        }
        return removed;
    }

    @Override // java.util.Collection
    public final int size() {
        return this.map.size();
    }

    @Override // java.util.Collection
    public final Object[] toArray(Object[] array) {
        return this.map.toArray(array, 1);
    }

    @Override // java.util.Collection
    public final Object[] toArray() {
        MapHolder mapHolder = this.map;
        int size = mapHolder.size();
        Object[] result = new Object[size];
        // Builds a new array sized to the holder, filled with selector-1 values in index order.
        for (int index = 0; index < size; index++) {
            result[index] = mapHolder.get(index, 1);
        }
        return result;
    }
}
