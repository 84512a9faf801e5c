/*
 * A BleException with a fixed code whose message names the device id passed in.
 */
package app.bluetooth.gatt;

/**
 * Uses error code "10006".
 */
public final class DeviceNotConnectedException extends BleException {
    public DeviceNotConnectedException(String deviceId) {
        super("10006", "No connected device with id " + deviceId);
    }
}
