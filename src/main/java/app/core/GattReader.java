package app.core;

import androidx.lifecycle.Observer;

/**
 * A LiveData observer of BLE state.
 */
public interface GattReader extends Observer<Object> {
}
