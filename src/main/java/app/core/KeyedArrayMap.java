package app.core;

import androidx.collection.ArrayMap;

/** A compact map keyed by objects. */
public final class KeyedArrayMap extends ArrayMap<Object, Object> {
}
