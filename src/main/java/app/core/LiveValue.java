package app.core;

import androidx.lifecycle.MutableLiveData;

/**
 * BleManager's LiveData. getValue() answers the last value set or posted, also while a post still
 * waits for the main thread: the parsers merge each packet into the previous value (battery and
 * bike config, one after the other from the GATT thread), and must not merge into a stale one.
 */
public class LiveValue<T> extends MutableLiveData<T> {
    private volatile T latest;

    public LiveValue() {
    }

    public LiveValue(T value) {
        super(value);
        latest = value;
    }

    @Override
    public void postValue(T value) {
        latest = value;
        super.postValue(value);
    }

    @Override
    public void setValue(T value) {
        latest = value;
        super.setValue(value);
    }

    @Override
    public T getValue() {
        return latest;
    }
}
