/*
 * Reports an unknown device id, passing the code string "10002" and a message to BleException.
 */
package app.bluetooth.gatt;

public final class DeviceNotFoundException extends BleException {
    public DeviceNotFoundException(String deviceId) {
        super("10002", "No device found with id " + deviceId);
    }
}
