/*
 * Static converters with no state, each building its map with Kotlin's mapOf from strings and
 * booleans for the channel to carry.
 */
package app.bluetooth.gatt;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

/**
 * Turns GATT services and characteristics into the maps Dart reads.
 */
public abstract class GattConverter {
    /**
     * isPrimary is true only for SERVICE_TYPE_PRIMARY; any other type gives false.
     */
    public static final Map<String, Object> serviceToMap(BluetoothGattService service) {
        return MapsKt.mapOf(
                TuplesKt.to("uuid", service.getUuid().toString()),
                TuplesKt.to("isPrimary", service.getType() == BluetoothGattService.SERVICE_TYPE_PRIMARY));
    }

    /**
     * Each flag tests one bit of getProperties: WRITE | NOTIFY, as on the example's peripheral,
     * gives write and notify true and read and indicate false. writeNoResponse is left to
     * GattCharacteristicUtils.
     */
    public static final Map<String, Object> characteristicToMap(BluetoothGattCharacteristic characteristic) {
        int properties = characteristic.getProperties();
        return MapsKt.mapOf(
                TuplesKt.to("uuid", characteristic.getUuid().toString()),
                TuplesKt.to("properties", MapsKt.mapOf(
                        TuplesKt.to("read", (properties & BluetoothGattCharacteristic.PROPERTY_READ) != 0),
                        TuplesKt.to("write", (properties & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0),
                        TuplesKt.to("notify", (properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0),
                        TuplesKt.to("indicate", (properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0),
                        TuplesKt.to("writeNoResponse", GattCharacteristicUtils.hasWriteNoResponse(characteristic)))));
    }
}
