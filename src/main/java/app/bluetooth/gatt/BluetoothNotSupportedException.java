/*
 * Code and message never vary, so the constructor takes no arguments.
 */
package app.bluetooth.gatt;

/**
 * Uses error code "10009".
 */
public final class BluetoothNotSupportedException extends BleException {
    public BluetoothNotSupportedException() {
        super("10009", "Bluetooth is not supported on this device.");
    }
}
