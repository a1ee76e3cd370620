package app.core;

import java.util.HashSet;
import java.util.Set;

/** The install-state handlers registered for in-app update progress, and its log tag. */
public final class ListenerRegistry {
    public final Object lock = new Object();
    public final Logger2 logger = new Logger2("AppUpdateListenerRegistry", 0);
    public final Set<Object> listeners = new HashSet<>();
}
