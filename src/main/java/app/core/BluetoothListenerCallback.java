package app.core;

/** Told the new value of a tracked state. */
public interface BluetoothListenerCallback {
    void onStateChanged(Object state);
}
