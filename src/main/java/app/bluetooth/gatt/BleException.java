/*
 * A runtime exception carrying a string code beside its message; each subclass fixes its own code.
 */
package app.bluetooth.gatt;

/**
 * A Bluetooth failure reported to Dart with its code.
 */
public class BleException extends RuntimeException {
    private final String code;

    public BleException(String code, String message) {
        super(message);
        this.code = code;
    }

    public final String getCode() {
        return code;
    }
}
