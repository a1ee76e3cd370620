/*
 * Implements a Set over two parallel arrays, hashes and array, kept in the order that
 * BaseUiHelper.binarySearch searches. A lookup searches the hashes, then scans neighbours with the
 * same hash for an equal element, and a miss returns the bitwise complement of the insertion
 * point, which add uses to shift the tail. Backing arrays of capacity 4 and 8 are recycled through
 * a static pool that all instances share under the class lock, so allocArrays and freeArrays go
 * together whenever storage is replaced. Iteration goes through a lazily built MapCollection view.
 */
package app.core;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public final class ArraySet implements Collection, Set {
    /**
     * Shared by every empty set; add always replaces them before writing, because a size-0 set
     * holding these arrays already has size >= length.
     */
    public static final Object[] EMPTY_ARRAY = new Object[0];
    public static final int[] EMPTY_HASHES = new int[0];
    // Recycled arrays of capacity 4 and 8, chained through element 0.
    public static Object[] cache4 = null;
    /**
     * Counts of arrays chained from cache4 and cache8; freeArrays stops adding to a chain once it
     * holds 10.
     */
    public static int cacheSize4 = 0;
    public static Object[] cache8 = null;
    public static int cacheSize8 = 0;
    public Object[] array;
    /**
     * hashes[i] is the hash code of array[i], or 0 for null; only the first size slots are live.
     */
    public int[] hashes;
    /**
     * Created by the first iterator call and reused after that.
     */
    public MapCollection map;
    public int size;

    public ArraySet(int capacity) {
        if (capacity == 0) {
            this.hashes = EMPTY_HASHES;
            this.array = EMPTY_ARRAY;
        } else {
            this.allocArrays(capacity);
        }

        this.size = 0;
    }

    public final void allocArrays(int capacity) {
        // Only capacities 4 and 8 come from the pool. In a popped array, slot 0 links to the next
        // pooled array and slot 1 holds its matching hashes, and both are cleared before use. Any
        // other capacity, or an empty pool, gets fresh arrays.
        if (capacity == 8) {
            synchronized(ArraySet.class) {
                Object[] cached = cache8;
                if(cached != null) {
                    this.array = cached;
                    cache8 = (Object[]) cached[0];
                    this.hashes = (int[])cached[1];
                    cached[1] = null;
                    cached[0] = null;
                    --cacheSize8;
                    return;
                }
            }
        } else if (capacity == 4) {
            synchronized(ArraySet.class) {
                Object[] cached = cache4;
                if(cached != null) {
                    this.array = cached;
                    cache4 = (Object[]) cached[0];
                    this.hashes = (int[])cached[1];
                    cached[1] = null;
                    cached[0] = null;
                    --cacheSize4;
                    return;
                }
            }
        }

        this.hashes = new int[capacity];
        this.array = new Object[capacity];
    }

    /**
     * Pushes the pair onto the pool that matches hashes.length while fewer than 10 are pooled;
     * otherwise, and for other lengths, the arrays are just dropped. Callers must not use the
     * arrays afterwards, because slots 0 and 1 are overwritten with the link and the hashes.
     */
    public static void freeArrays(int[] hashes, Object[] array, int size) {
        if (hashes.length == 8) {
            synchronized(ArraySet.class) {
                if(cacheSize8 < 10) {
                    array[0] = cache8;
                    array[1] = hashes;

                    // Clears element references from slot 2 up to size - 1, so pooled arrays keep
                    // no stale elements; slots 0 and 1 already hold the link and the hashes.
                    for(int i = size - 1; i >= 2; --i) {
                        array[i] = null;
                    }

                    cache8 = array;
                    ++cacheSize8;
                }
            }
        } else if (hashes.length == 4) {
            synchronized(ArraySet.class) {
                if(cacheSize4 < 10) {
                    array[0] = cache4;
                    array[1] = hashes;

                    for(int i = size - 1; i >= 2; --i) {
                        array[i] = null;
                    }

                    cache4 = array;
                    ++cacheSize4;
                }
            }
        }

    }

    /**
     * The same probe as indexOfValue, run for hash 0 and testing for null instead of calling
     * equals, because non-null elements can also hash to 0.
     */
    public final int indexOfNull() {
        final int count = this.size;
        if (count == 0) {
            return -1;
        } else {
            int index = BaseUiHelper.binarySearch(count, 0, this.hashes);
            if (index < 0) {
                return index;
            } else {
                if (this.array[index] == null) {
                    return index;
                } else {
                    int end;
                    for(end = index + 1; end < count && this.hashes[end] == 0; ++end) {
                        if (this.array[end] == null) {
                            return end;
                        }
                    }

                    --index;

                    while(index >= 0 && this.hashes[index] == 0) {
                        if (this.array[index] == null) {
                            return index;
                        }

                        --index;
                    }

                    // On a miss, returns the complement of the slot just past the run of zero
                    // hashes, which is where add inserts the null.
                    return ~end;
                }
            }
        }
    }

    /**
     * The key must be non-null. Example: with hashes [3, 5, 5, 9] and a key that hashes to 5 but
     * equals neither element, the search lands on 1 or 2, the forward scan stops at end = 3, the
     * backward scan finds nothing, and ~3 = -4 tells add to insert at 3, keeping equal hashes
     * together.
     */
    public final int indexOfValue(int hash, Object key) {
        final int count = this.size;
        if (count == 0) {
            return -1;
        } else {
            int index = BaseUiHelper.binarySearch(count, hash, this.hashes);
            if (index < 0) {
                return index;
            } else if (key.equals(this.array[index])) {
                return index;
            } else {
                int end;
                for(end = index + 1; end < count && this.hashes[end] == hash; ++end) {
                    if (key.equals(this.array[end])) {
                        return end;
                    }
                }

                --index;

                while(index >= 0 && this.hashes[index] == hash) {
                    if (key.equals(this.array[index])) {
                        return index;
                    }

                    --index;
                }

                return ~end;
            }
        }
    }

    @Override
    public final boolean add(Object elem) {
        final int index;
        final int hash;
        if (elem == null) {
            index = indexOfNull();
            hash = 0;
        } else {
            hash = elem.hashCode();
            index = this.indexOfValue(hash, elem);
        }

        // A duplicate leaves the set unchanged and returns false.
        if (index >= 0) {
            return false;
        } else {
            final int insertAt = ~index;
            final int oldSize = this.size;
            final int[] oldHashes = this.hashes;
            if (oldSize >= oldHashes.length) {
                // Growth steps: a full set of size 0 grows to 4, of 4 to 8, and of 8 or more by
                // half again; for example, 8 grows to 12 and 12 to 18.
                int newSize = 4;
                if (oldSize >= 8) {
                    newSize = (oldSize >> 1) + oldSize;
                } else if (oldSize >= 4) {
                    newSize = 8;
                }

                Object[] oldArray = this.array;
                this.allocArrays(newSize);
                if (this.hashes.length > 0) {
                    System.arraycopy(oldHashes, 0, this.hashes, 0, oldHashes.length);
                    System.arraycopy(oldArray, 0, this.array, 0, oldArray.length);
                }

                // The old arrays go back to the pool only after their contents have been copied.
                freeArrays(oldHashes, oldArray, this.size);
            }

            final int currentSize = this.size;
            // Shifts the tail one slot right in both arrays to open slot insertAt.
            if (insertAt < currentSize) {
                int[] currentHashes = this.hashes;
                System.arraycopy(currentHashes, insertAt, currentHashes, insertAt + 1, currentSize - insertAt);
                Object[] currentArray = this.array;
                System.arraycopy(currentArray, insertAt, currentArray, insertAt + 1, this.size - insertAt);
            }

            this.hashes[insertAt] = hash;
            this.array[insertAt] = elem;
            this.size++;
            return true;
        }
    }

    @Override
    public final boolean addAll(Collection collection) {
        // Pre-sizes to the exact sum of both sizes, counting duplicates, so the adds below don't
        // grow one step at a time; the pool is used only when that sum is 4 or 8.
        final int required = collection.size() + this.size;
        final int[] oldHashes = this.hashes;
        boolean changed = false;
        if (oldHashes.length < required) {
            Object[] oldArray = this.array;
            this.allocArrays(required);
            if (this.size > 0) {
                System.arraycopy(oldHashes, 0, this.hashes, 0, this.size);
                System.arraycopy(oldArray, 0, this.array, 0, this.size);
            }

            freeArrays(oldHashes, oldArray, this.size);
        }

        for (Object elem : collection) {
            changed |= this.add(elem);
        }

        return changed;
    }

    @Override
    public final void clear() {
        // Clearing an empty set does nothing; otherwise the storage returns to the pool and the
        // shared empty arrays take its place.
        final int count = this.size;
        if (count != 0) {
            freeArrays(this.hashes, this.array, count);
            this.hashes = EMPTY_HASHES;
            this.array = EMPTY_ARRAY;
            this.size = 0;
        }
    }

    @Override
    public final boolean contains(Object key) {
        boolean found;
        if (indexOf(key) >= 0) {
            found = true;
        } else {
            found = false;
        }

        return found;
    }

    @Override
    public final boolean containsAll(Collection collection) {
        Iterator iterator = collection.iterator();

        do {
            if (!iterator.hasNext()) {
                return true;
            }
        } while(this.contains(iterator.next()));

        return false;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other instanceof Set) {
            final Set set = (Set) other;
            if (this.size != set.size()) {
                return false;
            } else {
                int i = 0;

                boolean result;
                // A ClassCastException or NullPointerException from the other set's contains makes
                // the result false instead of propagating.
                try {
                    for(; i < this.size; ++i) {
                        boolean present = set.contains(this.array[i]);
                        if (!present) {
                            return false;
                        }
                    }
                } catch (ClassCastException | NullPointerException e) {
                    result = false;
                    return result;
                }

                result = true;
                return result;
            }
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // The sum of the element hash codes, with null counted as 0, as the Set hashCode rule
        // requires; overflow wraps.
        final int[] currentHashes = this.hashes;
        final int count = this.size;

        int result = 0;
        for(int i = 0; i < count; i++) {
            result += currentHashes[i];
        }

        return result;
    }

    public final int indexOf(Object key) {
        int index;
        if (key == null) {
            index = this.indexOfNull();
        } else {
            index = this.indexOfValue(key.hashCode(), key);
        }

        return index;
    }

    @Override
    public final boolean isEmpty() {
        boolean empty;
        if (this.size <= 0) {
            empty = true;
        } else {
            empty = false;
        }

        return empty;
    }

    @Override
    public final Iterator iterator() {
        // Both the MapCollection and its key-set view are cached, so later calls only create a new
        // iterator.
        if (this.map == null) {
            this.map = new MapCollection(1, this);
        }

        BaseMapCollection collection = this.map;
        if (collection.keySet == null) {
            collection.keySet = new MapCollectionView(collection, 1);
        }

        return ((MapCollectionView) collection.keySet).iterator();
    }

    @Override
    public final boolean remove(Object key) {
        int index = this.indexOf(key);
        if (index >= 0) {
            this.removeAt(index);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final boolean removeAll(Collection collection) {
        boolean changed = false;

        for (Object elem : collection) {
            changed |= this.remove(elem);
        }

        return changed;
    }

    public final void removeAt(int index) {
        Object removed = this.array[index];
        int count = this.size;
        // Removing the only element returns the storage to the pool and reverts to the shared
        // empty arrays.
        if (count <= 1) {
            freeArrays(this.hashes, this.array, count);
            this.hashes = EMPTY_HASHES;
            this.array = EMPTY_ARRAY;
            this.size = 0;
        } else {
            int[] oldHashes = this.hashes;
            int newSize = 8;
            // Shrink the storage once it is mostly empty
            if (oldHashes.length > 8 && count < oldHashes.length / 3) {
                // The new capacity is 8 when at most 8 elements remain, otherwise count * 1.5; for
                // example, capacity 30 holding 9 shrinks to 13. count is the size before the
                // removal.
                if (count > 8) {
                    newSize = count + (count >> 1);
                }

                Object[] oldArray = this.array;
                this.allocArrays(newSize);
                --this.size;
                if (index > 0) {
                    System.arraycopy(oldHashes, 0, this.hashes, 0, index);
                    System.arraycopy(oldArray, 0, this.array, 0, index);
                }

                if (index < this.size) {
                    int next = index + 1;
                    System.arraycopy(oldHashes, next, this.hashes, index, this.size - index);
                    System.arraycopy(oldArray, next, this.array, index, this.size - index);
                }
            } else {
                // Works in place: shifts the tail left over the gap and nulls the freed last slot,
                // so the removed element is no longer reachable from the array.
                this.size = count - 1;
                if (index < this.size) {
                    int next = index + 1;
                    System.arraycopy(oldHashes, next, oldHashes, index, this.size - index);
                    Object[] currentArray = this.array;
                    System.arraycopy(currentArray, next, currentArray, index, this.size - index);
                }

                this.array[this.size] = null;
            }
        }
    }

    @Override
    public final boolean retainAll(Collection collection) {
        boolean changed = false;

        // Walks backwards so that removeAt's left shift never moves an unchecked element into an
        // index already visited.
        for(int i = this.size - 1; i >= 0; --i) {
            if (!collection.contains(this.array[i])) {
                this.removeAt(i);
                changed = true;
            }
        }

        return changed;
    }

    @Override
    public final int size() {
        return this.size;
    }

    @Override
    public final Object[] toArray() {
        int count = this.size;
        Object[] result = new Object[count];
        System.arraycopy(this.array, 0, result, 0, count);
        return result;
    }

    @Override
    public final Object[] toArray(Object[] target) {
        Object[] result = target;
        // A target that is too small is replaced by a new array of the same component type; a
        // larger one gets null right after the last element, as Collection.toArray requires.
        if (target.length < this.size) {
            Class targetClass = target.getClass();
            result = (Object[]) Array.newInstance(targetClass.getComponentType(), this.size);
        }

        System.arraycopy(this.array, 0, result, 0, this.size);
        if (result.length > this.size) {
            result[this.size] = null;
        }

        return result;
    }

    @Override
    public final String toString() {
        if(isEmpty()) {
            return "{}";
        } else {
            // Sizes the builder at 14 chars per element, and prints an element that is this set as
            // (this Set) to avoid endless recursion.
            StringBuilder builder = new StringBuilder(this.size * 14);
            builder.append('{');

            for (int i = 0; i < this.size; ++i) {
                if(i > 0) {
                    builder.append(", ");
                }

                Object value = this.array[i];
                if(value == this) {
                    builder.append("(this Set)");
                } else {
                    builder.append(value);
                }
            }

            builder.append('}');
            return builder.toString();
        }
    }
}
