/*
 * A BleException whose message comes from the caller while its code stays fixed.
 */
package app.bluetooth.gatt;

/**
 * Uses error code "10008".
 */
public final class BleOperationException extends BleException {
    public BleOperationException(String message) {
        super("10008", message);
    }
}
