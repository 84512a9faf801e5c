/*
 * Reports a characteristic that a service does not have. It passes the code string "10005" and a
 * message naming the characteristic, service and device ids to BleException.
 */
package app.bluetooth.gatt;

public final class CharacteristicNotFoundException extends BleException {
    public CharacteristicNotFoundException(String deviceId, String serviceId, String characteristicId) {
        super(
                "10005",
                "No characteristic found with id " + characteristicId
                        + " on service which id is " + serviceId
                        + " and device which id is " + deviceId
        );
    }
}
