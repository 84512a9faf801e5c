package app.bluetooth.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

public abstract class GattCharacteristicUtils {
    /**
     * Bit 4 is PROPERTY_WRITE_NO_RESPONSE. This returns true only when that flag is set.
     */
    public static final boolean hasWriteNoResponse(BluetoothGattCharacteristic characteristic) {
        return (characteristic.getProperties() & 4) == 4;
    }
}
