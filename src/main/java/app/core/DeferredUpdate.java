package app.core;

/** An update kept until it can be applied. */
public interface DeferredUpdate {
    void apply();
}
