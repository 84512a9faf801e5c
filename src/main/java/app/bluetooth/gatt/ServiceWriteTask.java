/*
 * Runs once writeCharacteristic has found the service. It looks up the characteristic and passes
 * every write argument on to a CharacteristicWriteTask without changing any of them.
 */
package app.bluetooth.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;

import callbacks.WriteCallback;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class ServiceWriteTask extends Lambda implements Function1 {
    final BluetoothConnection connection;
    final String characteristicId;
    final boolean waitForCallback;
    final BluetoothGatt gatt;
    final WriteCallback completer;
    final byte[] value;
    final Integer writeType;

    ServiceWriteTask(BluetoothConnection connection, String characteristicId, boolean waitForCallback, BluetoothGatt gatt, WriteCallback completer, byte[] value, Integer writeType) {
        super(1);
        this.connection = connection;
        this.characteristicId = characteristicId;
        this.waitForCallback = waitForCallback;
        this.gatt = gatt;
        this.completer = completer;
        this.value = value;
        this.writeType = writeType;
    }

    public void onService(BluetoothGattService service) {
        // characteristicId is used twice: first to find the characteristic, then as the key of the
        // write queue that onCharacteristicWrite searches.
        BluetoothConnection.findCharacteristic(connection, service, characteristicId, new CharacteristicWriteTask(waitForCallback, connection, characteristicId, gatt, completer, value, writeType));
    }

    @Override
    public Object invoke(Object obj) {
        onService((BluetoothGattService) obj);
        return Unit.INSTANCE;
    }
}
