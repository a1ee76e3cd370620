package app.core;

import androidx.collection.LongSparseArray;

/** A compact map keyed by longs. */
public final class LongKeyedArray extends LongSparseArray<Object> {
}
