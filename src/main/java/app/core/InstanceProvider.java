package app.core;

/** Supplies one kind of object of the in-app update component. */
public interface InstanceProvider {
    Object get();
}
