/*
 * A BleException with one fixed code and a caller-supplied message.
 */
package app.bluetooth.gatt;

/**
 * Uses error code "10007".
 */
public final class NotificationException extends BleException {
    public NotificationException(String message) {
        super("10007", message);
    }
}
