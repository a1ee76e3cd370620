package app.core;

import androidx.core.util.Pools;

/** Keeps up to a given number of released objects for reuse. */
public final class ObjectPool extends Pools.SimplePool<Object> {
    public ObjectPool(int maxPoolSize) {
        super(maxPoolSize);
    }
}
