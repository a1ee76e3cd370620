/*
 * An exception for BLE operations that carries an error code; the code is 0 when only a message is
 * given.
 */
package app.core;

public class BleException extends Exception {
    public final int errorCode;

    public BleException(String message) {
        super(message);
        this.errorCode = 0;
    }

    public BleException(int errorCode) {
        super("Error code " + errorCode);
        this.errorCode = errorCode;
    }
}
