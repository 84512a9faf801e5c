/*
 * Stateless function, kept as a single shared instance, that returns a service's characteristic
 * list for getCharacteristics. A null list would make requireService throw
 * ServiceNotFoundException.
 */
package app.bluetooth.gatt;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class CharacteristicsLister extends Lambda implements Function1 {
    public static final CharacteristicsLister INSTANCE = new CharacteristicsLister();

    CharacteristicsLister() {
        super(1);
    }

    public List<BluetoothGattCharacteristic> listCharacteristics(BluetoothGattService service) {
        return service.getCharacteristics();
    }

    @Override
    public Object invoke(Object obj) {
        return listCharacteristics((BluetoothGattService) obj);
    }
}
