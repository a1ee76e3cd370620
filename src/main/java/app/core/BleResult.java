package app.core;

/**
 * Completion of one GATT read or write; payload is null for writes and failures.
 */
public interface BleResult {
    void onResult(boolean success, byte[] payload);
}
