package app.core;

import java.util.WeakHashMap;

/** View helper state kept per view. */
public final class ContentPerformer {
    public static final WeakHashMap<Object, Object> viewStates = new WeakHashMap<>();
}
