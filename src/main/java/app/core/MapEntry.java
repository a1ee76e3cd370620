/*
 * Presents one slot of a HashMapBuilder, given by index into its parallel keys and values arrays,
 * as a Map.Entry. Reads come straight from the builder, and setValue writes back into it after
 * ensureMutable, so changes show in the map.
 */
package app.core;

import java.util.Map;

public final class MapEntry implements Map.Entry, MutableEntryMarker {
    public final HashMapBuilder map;
    public final int index;

    public MapEntry(HashMapBuilder map, int i) {
        Checks.requireNonNullParameter(map, "map");
        this.map = map;
        this.index = i;
    }

    @Override // java.util.Map.Entry
    public Object getKey() {
        return map.keys[index];
    }

    @Override // java.util.Map.Entry
    public Object getValue() {
        Object[] objArr = map.values;
        Checks.requireNonNull(objArr);
        return objArr[index];
    }

    @Override // java.util.Map.Entry
    public Object setValue(Object newValue) {
        // The values array may not exist yet; it is then created with the same length as keys so
        // the index is valid in both.
        map.ensureMutable();
        Object[] values = map.values;
        if (values == null) {
            int capacity = map.keys.length;
            if (capacity >= 0) {
                Object[] objArr = new Object[capacity];
                map.values = objArr;
                values = objArr;
            } else {
                throw new IllegalArgumentException("capacity must be non-negative.".toString());
            }
        }
        Object oldValue = values[index];
        values[index] = newValue;
        return oldValue;
    }

    @Override
    public boolean equals(Object other) {
        return (other instanceof Map.Entry) && Checks.areEqual(((Map.Entry) other).getKey(), getKey()) && Checks.areEqual(((Map.Entry) other).getValue(), getValue());
    }

    @Override
    public int hashCode() {
        // Follows the Map.Entry contract: key hash XOR value hash, with null counting as 0.
        Object key = getKey();
        int hashCode = key != null ? key.hashCode() : 0;
        Object value = getValue();
        return hashCode ^ (value != null ? value.hashCode() : 0);
    }

    @Override
    public String toString() {
        return getKey() + "=" + getValue();
    }
}
