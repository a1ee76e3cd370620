package app.core;

import androidx.collection.SimpleArrayMap;

/** A compact map from items to what they hold. */
public final class ItemMap extends SimpleArrayMap<Object, Object> {
}
