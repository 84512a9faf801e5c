/*
 * The constructor takes the device id first, but the message names the service id first.
 */
package app.bluetooth.gatt;

/**
 * Uses error code "10004". The message names the service and device ids.
 */
public final class ServiceNotFoundException extends BleException {
    public ServiceNotFoundException(String deviceId, String serviceId) {
        super("10004", "No service found with id " + serviceId + " on device which id is " + deviceId);
    }
}
