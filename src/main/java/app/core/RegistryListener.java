package app.core;

/** A listener kept in a ListenerRegistry. */
public interface RegistryListener {
}
