/*
 * A single Object parameter lets either kind of outcome through.
 */
package callbacks;

/**
 * Completes a characteristic write, with an Integer GATT status or a Boolean outcome.
 */
public interface WriteCallback {
    void accept(Object value);
}
