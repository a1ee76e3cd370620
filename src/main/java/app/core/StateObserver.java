package app.core;

import androidx.lifecycle.Observer;

/** A LiveData observer told each new state. */
public interface StateObserver extends Observer<Object> {
    void onStateChanged(Object state);

    @Override
    default void onChanged(Object state) {
        onStateChanged(state);
    }
}
