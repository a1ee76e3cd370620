package app.core;

/** Takes a value handed to it. */
public interface ResultConsumer {
    void accept(Object value);
}
