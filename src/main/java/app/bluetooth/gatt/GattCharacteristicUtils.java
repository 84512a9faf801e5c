package app.bluetooth.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

public abstract class GattCharacteristicUtils {
    /**
     * True only when the PROPERTY_WRITE_NO_RESPONSE flag is set.
     */
    public static final boolean hasWriteNoResponse(BluetoothGattCharacteristic characteristic) {
        return (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0;
    }
}
