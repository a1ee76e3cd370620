package app.core;

import java.util.WeakHashMap;

/** View helper state kept per view: the property animators and the saved view states. */
public final class ContentPerformer {
    public static final WeakHashMap<Object, Object> animatorMap = new WeakHashMap<>();
    public static final WeakHashMap<Object, Object> viewStates = new WeakHashMap<>();
}
