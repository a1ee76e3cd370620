/*
 * Exposes a MapHolder's contents as a Set whose reads and writes go to the backing holder. Lookups
 * use indexOfKey and elementAt(index, column), with column 0 for the key and 1 for the value. Bulk
 * key checks and removals go through the holder's asMap view. Iteration is handed to EntryIterator
 * or KeyIterator. In entry mode, addAll merges into the holder by put, while add, remove,
 * removeAll, retainAll and both toArray forms throw UnsupportedOperationException.
 */
package app.core;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * {@link Set} view over a {@link MapHolder}: mode 0 is the entry set, any other mode the key set.
 */
public final class MapCollectionView implements Set {
    /**
     * The view keeps no state of its own, so every size, lookup and change reflects this holder.
     */
    public final MapHolder storage;
    public final int mode;

    public MapCollectionView(MapHolder storage, int mode) {
        this.mode = mode;
        this.storage = storage;
    }

    @Override
    public boolean add(Object object) {
        switch (mode) {
            case 0: {
                // In entry mode a non-entry argument fails this cast with ClassCastException
                // before the unsupported-operation throw is reached.
                Map.Entry<Object, Object> entry = (Map.Entry<Object, Object>) object;
                throw new UnsupportedOperationException();
            }
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public boolean addAll(Collection objects) {
        switch (mode) {
            case 0: {
                MapHolder holder = storage;
                // Change is detected by comparing sizes. A put on an existing key leaves the size
                // unchanged, so replaced values alone give false. Example: a holder with 3 keys
                // plus {existing a=1, new z=2} ends at 4 and returns true.
                int oldSize = holder.getSize();
                Collection<Map.Entry> entries = objects;
                for (Iterator it = entries.iterator(); it.hasNext();) {
                    // Every element must be a Map.Entry. Otherwise the cast throws partway
                    // through, after earlier entries have already been stored.
                    Map.Entry entry = (Map.Entry) it.next();
                    holder.put(entry.getKey(), entry.getValue());
                }
                return oldSize != holder.getSize();
            }
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public void clear() {
        // Both modes empty the whole holder, so clearing the key view also drops every value.
        switch (mode) {
            case 0: {
                MapHolder holder = storage;
                holder.clear();
                break;
            }
            default: {
                MapHolder holder = storage;
                holder.clear();
                break;
            }
        }
    }

    @Override
    public boolean contains(Object object) {
        switch (mode) {
            case 0: {
                boolean result = false;
                // An object that is not a Map.Entry counts as not contained instead of throwing.
                if (object instanceof Map.Entry) {
                    Map.Entry<?, ?> e = (Map.Entry<?, ?>) object;
                    Object key = e.getKey();
                    MapHolder holder = storage;
                    int index = holder.indexOfKey(key);
                    if (index >= 0) {
                        Object value = holder.elementAt(index, 1);
                        Object entryValue = e.getValue();
                        // A match needs the key to be present and the stored value to equal the
                        // entry's, with null equal to null. Stored a=null matches entry a=null but
                        // not a=0.
                        result = value == entryValue || (value != null && value.equals(entryValue));
                    }
                }
                return result;
            }
            default: {
                MapHolder holder = storage;
                // Key mode is a plain key lookup, where a negative index means absent.
                int index = holder.indexOfKey(object);
                return index >= 0;
            }
        }
    }

    @Override
    public boolean containsAll(Collection objects) {
        switch (mode) {
            case 0: {
                // Stops at the first element not contained. An empty argument yields true.
                for (Iterator e = objects.iterator(); e.hasNext();) {
                    if (!contains(e.next())) {
                        return false;
                    }
                }
                return true;
            }
            default: {
                MapHolder holder = storage;
                // Key mode checks through the map view's containsKey instead of calling indexOfKey
                // for each element.
                Map<Object,Object> map = holder.asMap();
                for (Iterator it = objects.iterator(); it.hasNext();) {
                    if (!map.containsKey(it.next())) {
                        return false;
                    }
                }
                return true;
            }
        }
    }

    @Override
    public boolean equals(Object object) {
        switch (mode) {
            case 0:
                // Set equality is left to MapHolder.setEquals in both modes.
                return MapHolder.setEquals(this, object);
            default:
                return MapHolder.setEquals(this, object);
        }
    }

    @Override
    public int hashCode() {
        int result = 0, mask;
        switch (mode) {
            case 0: {
                MapHolder holder = storage;
                // Follows the Set hash contract: the sum of the element hashes, where each entry
                // hashes as key hash XOR value hash and null counts as 0. Entries "a"→1 and "b"→1
                // give (97^1)+(98^1) = 96+99 = 195.
                for (mask = holder.getSize() - 1; mask >= 0; mask--) {
                    Object key = holder.elementAt(mask, 0);
                    Object value = holder.elementAt(mask, 1);
                    result += (key == null ? 0 : key.hashCode()) ^
                            (value == null ? 0 : value.hashCode());
                }
                return result;
            }
            default: {
                MapHolder holder = storage;
                // Key mode sums only the key hashes. Because the loop counts down from size-1 and
                // addition wraps on overflow, order does not change the result.
                for (mask = holder.getSize() - 1; mask >= 0; mask--) {
                    Object key = holder.elementAt(mask, 0);
                    result += (key == null ? 0 : key.hashCode());
                }
                return result;
            }
        }
    }

    @Override
    public boolean isEmpty() {
        switch (mode) {
            case 0: {
                MapHolder holder = storage;
                return holder.getSize() == 0;
            }
            default: {
                MapHolder holder = storage;
                return holder.getSize() == 0;
            }
        }
    }

    @Override
    public Iterator iterator() {
        switch (mode) {
            case 0:
                return new EntryIterator(storage);
            default:
                // The 0 passed here is the same column number that elementAt uses for keys.
                return new KeyIterator(storage, 0);
        }
    }

    @Override
    public boolean remove(Object object) {
        switch (mode) {
            case 0: {
                throw new UnsupportedOperationException();
            }
            default: {
                MapHolder holder = storage;
                // Removal is by index. When the key is absent the holder is left unchanged and
                // false is returned.
                int index = holder.indexOfKey(object);
                if (index >= 0) {
                    holder.removeAt(index);
                    return true;
                }
                return false;
            }
        }
    }

    @Override
    public boolean removeAll(Collection objects) {
        switch (mode) {
            case 0: {
                throw new UnsupportedOperationException();
            }
            default: {
                MapHolder holder = storage;
                Map<Object,Object> map = holder.asMap();
                // The result compares sizes before and after, so it is true when at least one
                // argument key was present.
                int originalSize = map.size();
                for (Iterator it = objects.iterator(); it.hasNext();) {
                    map.remove(it.next());
                }
                return originalSize != map.size();
            }
        }
    }

    @Override
    public boolean retainAll(Collection objects) {
        switch (mode) {
            case 0: {
                throw new UnsupportedOperationException();
            }
            default: {
                MapHolder holder = storage;
                Map<Object,Object> map = holder.asMap();
                int originalSize = map.size();
                // Keys missing from the argument are removed through the iterator itself rather
                // than through the map while it is being walked.
                for (Iterator it = map.keySet().iterator(); it.hasNext(); ) {
                    if (!objects.contains(it.next())) {
                        it.remove();
                    }
                }
                return originalSize != map.size();
            }
        }
    }

    @Override
    public int size() {
        switch (mode) {
            case 0: {
                MapHolder holder = storage;
                return holder.getSize();
            }
            default: {
                MapHolder holder = storage;
                return holder.getSize();
            }
        }
    }

    @Override
    public Object[] toArray() {
        switch (mode) {
            case 0: {
                throw new UnsupportedOperationException();
            }
            default: {
                MapHolder holder = storage;
                int mSize = holder.getSize();
                // Keys are copied in index order into a new array. An empty holder yields a
                // zero-length array.
                Object[] result = new Object[mSize];
                for (int i = 0; i < mSize; i++) {
                    result[i] = holder.elementAt(i, 0);
                }
                return result;
            }
        }
    }

    @Override
    public Object[] toArray(Object[] array) {
        switch (mode) {
            case 0: {
                throw new UnsupportedOperationException();
            }
            default: {
                MapHolder holder = storage;
                // Filling the caller's array is left to the holder's toArrayOf, using the key
                // column 0.
                return holder.toArrayOf(array, 0);
            }
        }
    }
}
