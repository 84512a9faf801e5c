/*
 * A BleException whose code and message are both fixed; it takes no arguments.
 */
package app.bluetooth.gatt;

/**
 * Uses error code "10001".
 */
public final class BluetoothDisabledException extends BleException {
    public BluetoothDisabledException() {
        super("10001", "Bluetooth adapter is disabled.");
    }
}
