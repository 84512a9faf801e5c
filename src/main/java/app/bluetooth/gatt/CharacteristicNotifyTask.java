/*
 * Does the last step of setNotification once the characteristic is found: it turns local
 * notification on or off and, when enabling, writes the Client Characteristic Configuration
 * descriptor. Before that write it registers a DescriptorNotifyCallback under the descriptor UUID,
 * so onDescriptorWrite in the connection can call the completer. Disabling completes at once. A
 * refused platform call throws NotificationException.
 */
package app.bluetooth.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class CharacteristicNotifyTask extends Lambda implements Function1 {
    final BluetoothGatt gatt;
    final boolean enable;
    final BluetoothConnection connection;
    final Function0<Unit> completer;

    CharacteristicNotifyTask(BluetoothGatt gatt, boolean enable, BluetoothConnection connection, Function0<Unit> completer) {
        super(1);
        this.gatt = gatt;
        this.enable = enable;
        this.connection = connection;
        this.completer = completer;
    }

    public final void enableNotification(BluetoothGattCharacteristic characteristic) {
        // The descriptor write is attempted only when enabling and when this local step succeeded.
        // Its result replaces notificationSet, so either failure reaches the throw below.
        boolean notificationSet = gatt.setCharacteristicNotification(characteristic, enable);
        if (enable & notificationSet) {
            // Client Characteristic Configuration descriptor
            BluetoothConnection.getDescriptorCallbacks(connection).put("00002902-0000-1000-8000-00805f9b34fb", new DescriptorNotifyCallback(completer));
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
            // A characteristic that only indicates takes the indication value.
            int properties = characteristic.getProperties();
            // Example: properties with only PROPERTY_INDICATE set give ENABLE_INDICATION_VALUE.
            // Properties with NOTIFY set, with or without INDICATE, give
            // ENABLE_NOTIFICATION_VALUE.
            boolean indicateOnly = (properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0
                    && (properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0;
            descriptor.setValue(indicateOnly ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            notificationSet = gatt.writeDescriptor(descriptor);
        }
        if (!notificationSet) {
            throw new NotificationException("can't enable/disable characteristic notification");
        }
        // Disabling writes no descriptor, so no descriptor callback will complete the call.
        if (!enable) {
            completer.invoke();
        }
    }

    @Override
    public Object invoke(Object obj) {
        enableNotification((BluetoothGattCharacteristic) obj);
        return Unit.INSTANCE;
    }
}
