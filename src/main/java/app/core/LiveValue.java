package app.core;

import androidx.lifecycle.MutableLiveData;

public class LiveValue<T> extends MutableLiveData<T> {

    public LiveValue() {
    }

    public LiveValue(T value) {
        super(value);
    }
}
