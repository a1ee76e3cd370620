package app.core;

/** Loads the emoji metadata and reports it to a callback. */
public interface RepoLoader {
    void load(BikeHelper callback);
}
