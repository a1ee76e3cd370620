/*
 * Receives decoded changes one DecodeMessage at a time. onBatch defaults to doing nothing, so
 * implementers need only supply onChange.
 */
package app.core;

import java.util.List;

public interface ChangeObserver {
    void onChange(DecodeMessage decodeMessage);

    default void onBatch(List list) {}
}
