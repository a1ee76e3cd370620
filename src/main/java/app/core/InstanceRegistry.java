/*
 * Holds a shared singleton instance and a static weak-keyed map.
 */
package app.core;

import java.util.WeakHashMap;

public final class InstanceRegistry {
    public static final InstanceRegistry INSTANCE = new InstanceRegistry();
    public static final WeakHashMap registry = new WeakHashMap();
}
