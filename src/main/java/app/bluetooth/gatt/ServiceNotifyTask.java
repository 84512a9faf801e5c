/*
 * Runs once setNotification has found the service. It looks up the characteristic and hands it to
 * a CharacteristicNotifyTask, which carries the same GATT, enable flag, connection and completer.
 */
package app.bluetooth.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class ServiceNotifyTask extends Lambda implements Function1 {
    final BluetoothConnection connection;
    final String characteristicId;
    final BluetoothGatt gatt;
    final boolean enable;
    final Function0<Unit> completer;

    ServiceNotifyTask(BluetoothConnection connection, String characteristicId, BluetoothGatt gatt, boolean enable, Function0<Unit> completer) {
        super(1);
        this.connection = connection;
        this.characteristicId = characteristicId;
        this.gatt = gatt;
        this.enable = enable;
        this.completer = completer;
    }

    public void onService(BluetoothGattService service) {
        // A missing characteristic makes findCharacteristic throw CharacteristicNotFoundException,
        // and nothing is changed on the device.
        BluetoothConnection.findCharacteristic(connection, service, characteristicId, new CharacteristicNotifyTask(gatt, enable, connection, completer));
    }

    @Override
    public Object invoke(Object obj) {
        onService((BluetoothGattService) obj);
        return Unit.INSTANCE;
    }
}
