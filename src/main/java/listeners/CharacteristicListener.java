/*
 * BluetoothPlugin forwards each value to Dart as onBLECharacteristicValueChange.
 */
package listeners;

/**
 * Told of each notified characteristic value.
 */
public interface CharacteristicListener {
    void onCharacteristicChanged(String deviceId, String serviceId, String characteristicId, byte[] value);
}
