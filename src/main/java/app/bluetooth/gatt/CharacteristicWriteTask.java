/*
 * Does the last step of writeCharacteristic: it sets the value and write type, then either reports
 * the platform's immediate return value or waits for the write event. In the waiting path it
 * appends a wrapper to the connection's queue for characteristicId. onCharacteristicWrite takes
 * that wrapper, and it turns the status into a boolean for the completer on the main thread.
 */
package app.bluetooth.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.ArrayList;
import java.util.List;

import callbacks.WriteCallback;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class CharacteristicWriteTask extends Lambda implements Function1 {
    final boolean waitForCallback;
    final BluetoothConnection connection;
    final String characteristicId;
    final BluetoothGatt gatt;
    final WriteCallback completer;
    final byte[] value;
    final Integer writeType;

    CharacteristicWriteTask(boolean waitForCallback, BluetoothConnection connection, String characteristicId, BluetoothGatt gatt, WriteCallback completer, byte[] value, Integer writeType) {
        super(1);
        this.waitForCallback = waitForCallback;
        this.connection = connection;
        this.characteristicId = characteristicId;
        this.gatt = gatt;
        this.completer = completer;
        this.value = value;
        this.writeType = writeType;
    }

    /**
     * Only GATT_SUCCESS counts as success. A null status also reports false.
     */
    private static final void notifyResult(WriteCallback writeCallback, Integer status) {
        boolean success = status != null && status == BluetoothGatt.GATT_SUCCESS;
        writeCallback.accept(success);
    }

    public void writeValue(BluetoothGattCharacteristic characteristic) {
        characteristic.setValue(value);
        // Example: with writeType null and PROPERTY_WRITE_NO_RESPONSE set, the type becomes
        // WRITE_TYPE_NO_RESPONSE; without that flag it becomes WRITE_TYPE_DEFAULT.
        characteristic.setWriteType(writeType != null ? writeType : GattCharacteristicUtils.hasWriteNoResponse(characteristic)
                ? BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE : BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        // The immediate path is taken only when the caller does not wait and the type is not the
        // default. The completer then runs on the calling thread and reports only whether the
        // platform accepted the write.
        if (!waitForCallback && characteristic.getWriteType() != BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT) {
            boolean writeSuccess = gatt.writeCharacteristic(characteristic);
            completer.accept(writeSuccess);
        } else {
            // The callback is queued before writing, so onCharacteristicWrite can pop it.
            // Completions are matched to queued callbacks strictly in order, so a write the stack
            // refuses takes its callback back out and fails at once.
            List<WriteCallback> queue = BluetoothConnection.getWriteQueues(connection).get(characteristicId);
            if (queue == null) {
                queue = new ArrayList<>();
                BluetoothConnection.getWriteQueues(connection).put(characteristicId, queue);
            }
            // The wrapper turns the status posted by onCharacteristicWrite into success only for
            // GATT_SUCCESS.
            WriteCallback queued = status -> notifyResult(completer, (Integer) status);
            queue.add(queued);
            if (!gatt.writeCharacteristic(characteristic)) {
                queue.remove(queued);
                completer.accept(false);
            }
        }
    }

    @Override
    public Object invoke(Object obj) {
        writeValue((BluetoothGattCharacteristic) obj);
        return Unit.INSTANCE;
    }
}
