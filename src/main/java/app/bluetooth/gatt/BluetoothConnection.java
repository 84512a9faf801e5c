/*
 * Holds one BLE device's GATT connection and turns the platform's asynchronous GATT events into
 * calls on callbacks that the caller registered. Each request method stores its callback in a
 * field or map before it starts the platform call. The matching method of the single
 * BluetoothGattCallback then takes the callback out, invokes it and clears it. Every request goes
 * through requireDeviceConnected, so connect must first report STATE_CONNECTED. Service and
 * characteristic lookups throw when the item is missing, and the task classes in this package
 * reach the private state through the static accessors.
 */
package app.bluetooth.gatt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import callbacks.WriteCallback;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import listeners.CharacteristicListener;

public final class BluetoothConnection {
    /**
     * Null until connect opens a GATT, and set back to null by close. disconnect leaves it set, so
     * a later connect can first try to reconnect it.
     */
    private BluetoothGatt gatt;
    private final BluetoothDevice device;
    /**
     * Maps a characteristic id string to a first-in, first-out list of callbacks that are waiting
     * for onCharacteristicWrite. Lists are created on demand and are never removed, only emptied.
     */
    private final Map<String, List<WriteCallback>> writeQueues;
    private boolean servicesDiscovered;
    /**
     * This and the other single-callback fields below hold at most one pending request each. A
     * second request of the same kind before the event arrives replaces the first callback, so the
     * first caller is never answered.
     */
    private Function1<? super List<? extends BluetoothGattService>, Unit> servicesCallback;
    private Function1<? super Integer, Unit> connectCallback;
    private CharacteristicListener listener;
    /**
     * Changed through setConnected by state events, and directly by disconnect.
     * requireDeviceConnected refuses every request while it is false, even when gatt is still set.
     */
    private boolean connected;
    /**
     * Bound to the main looper. Only write completions are posted through it; every other callback
     * runs on the thread that delivers the GATT event.
     */
    private final Handler mainHandler;
    /**
     * Keyed by descriptor UUID string alone, so two characteristics waiting on the same descriptor
     * UUID share one slot, and the later registration wins.
     */
    private final Map<String, Function1<Integer, Unit>> descriptorCallbacks;
    private Function1<? super Integer, Unit> mtuCallback;
    private Function1<? super Integer, Unit> readRssiCallback;
    private final BluetoothGattCallback gattCallback;
    /**
     * Invoked by setConnected on every connected-state change reported by the GATT callback, but
     * not by disconnect.
     */
    private Function1<? super Boolean, Unit> connectionStateCallback;

    public BluetoothConnection(BluetoothDevice device) {
        this.device = device;
        this.writeQueues = new LinkedHashMap();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.descriptorCallbacks = new LinkedHashMap();
        // The one callback object that connect hands to connectGatt. Each handler below routes its
        // event to the pending state that the request methods filled in.
        this.gattCallback = new BluetoothGattCallback() {
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                super.onServicesDiscovered(gatt, status);
                // The flag turns true only on success, but the callback still gets the service
                // list on failure.
                servicesDiscovered = status == BluetoothGatt.GATT_SUCCESS;
                // The field is read into a local and cleared only after the invoke. A callback
                // that calls discoverServices again therefore has its new callback set to null
                // here.
                Function1 callback = servicesCallback;
                if (callback != null) {
                    callback.invoke(gatt.getServices());
                }
                servicesCallback = null;
            }

            public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
                super.onReadRemoteRssi(gatt, rssi, status);
                // The RSSI is passed on whatever the status, so a failed read still reports a
                // number.
                Function1 callback = readRssiCallback;
                if (callback != null) {
                    callback.invoke(rssi);
                }
                readRssiCallback = null;
            }

            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                super.onConnectionStateChange(gatt, status, newState);
                // Closing on disconnect nulls gatt, so the next connect opens a fresh GATT.
                if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // updateConnected also fires connectionStateCallback. close then drops the
                    // GATT, so later requests fail until connect runs again.
                    updateConnected(BluetoothConnection.this, false);
                    close();
                } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                    updateConnected(BluetoothConnection.this, true);
                }
                // A failed status closes even when the new state is connected. This can call close
                // a second time after a disconnect, which does nothing because close checks for
                // null.
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    close();
                }
                // The caller receives the raw platform status, for example 0 for GATT_SUCCESS. The
                // callback is cleared so that later state changes, such as a remote disconnect, do
                // not call it again.
                Function1 callback = connectCallback;
                if (callback != null) {
                    callback.invoke(status);
                }
                connectCallback = null;
            }

            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicChanged(gatt, characteristic);
                // Notifications are dropped when no listener is set. The listener gets the device
                // address, the service and characteristic UUIDs as strings, and the bytes that
                // getValue returns.
                CharacteristicListener characteristicListener = listener;
                if (characteristicListener != null) {
                    String address = device.getAddress();
                    String serviceId = characteristic.getService().getUuid().toString();
                    String characteristicId = characteristic.getUuid().toString();
                    byte[] value = characteristic.getValue();
                    characteristicListener.onCharacteristicChanged(address, serviceId, characteristicId, value);
                }
            }

            // A null callback means no write was queued for this characteristic, so the completion
            // is ignored.
            private final void complete(WriteCallback writeCallback, final int status) {
                if (writeCallback != null) {
                    writeCallback.accept(status);
                }
            }

            public void onCharacteristicWrite(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
                super.onCharacteristicWrite(gatt, characteristic, status);
                // Looked up by the UUID's lowercase string form, so only a queue stored under that
                // same form is found.
                List<WriteCallback> queue = writeQueues.get(characteristic.getUuid().toString());
                // Takes the oldest queued callback. This relies on the platform completing writes
                // to one characteristic in the order they were issued.
                WriteCallback writeCallback = queue != null && !queue.isEmpty() ? queue.remove(0) : null;
                // The callback is removed from the queue here on the GATT thread, but it runs
                // later on the main thread.
                mainHandler.post(() -> complete(writeCallback, status));
            }

            public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                super.onMtuChanged(gatt, mtu, status);
                // On success the callback gets the negotiated MTU, for example 185; on failure it
                // gets null.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    Function1 callback = mtuCallback;
                    if (callback != null) {
                        callback.invoke(mtu);
                    }
                } else {
                    Function1 callback = mtuCallback;
                    if (callback != null) {
                        callback.invoke(null);
                    }
                }
                mtuCallback = null;
            }

            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorWrite(gatt, descriptor, status);
                // Removing the entry means each registration fires once. A write to a descriptor
                // with no entry is ignored.
                Function1 callback = descriptorCallbacks.remove(descriptor.getUuid().toString());
                if (callback != null) {
                    callback.invoke(status);
                }
            }
        };
    }

    /**
     * Looks the characteristic up by its parsed UUID and passes it to the callback. A malformed id
     * makes UUID.fromString throw before the lookup happens.
     */
    private final void getCharacteristicOrThrow(BluetoothGattService service, String characteristicId, Function1<? super BluetoothGattCharacteristic, Unit> callback) {
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(characteristicId));
        if (characteristic != null) {
            callback.invoke(characteristic);
            return;
        }
        String address = device.getAddress();
        String serviceId = service.getUuid().toString();
        throw new CharacteristicNotFoundException(address, serviceId, characteristicId);
    }

    /**
     * Runs the action only while connected and gatt is set, and returns what the action returns.
     * Every action in this class returns a non-null value (a boxed Boolean, Unit or a list) or
     * throws, so DeviceNotConnectedException comes only from the not-connected case. A false
     * Boolean, such as a refused readRemoteRssi, is returned and does not throw.
     */
    private final <T> T requireDeviceConnected(Function1<? super BluetoothGatt, ? extends T> callback) {
        BluetoothGatt bluetoothGatt = gatt;
        if (!connected) {
            bluetoothGatt = null;
        }
        T t = bluetoothGatt != null ? callback.invoke(bluetoothGatt) : null;
        if (t != null) {
            return t;
        }
        String address = device.getAddress();
        throw new DeviceNotConnectedException(address);
    }

    /**
     * Uses getService, which searches the services this GATT has already discovered, so
     * discoverServices must have finished first. A missing service, or a callback that returns
     * null, throws ServiceNotFoundException.
     */
    private final <T> T requireService(BluetoothGatt bluetoothGatt, String serviceId, Function1<? super BluetoothGattService, ? extends T> callback) {
        BluetoothGattService service = bluetoothGatt.getService(UUID.fromString(serviceId));
        T t = service != null ? callback.invoke(service) : null;
        if (t != null) {
            return t;
        }
        String address = device.getAddress();
        throw new ServiceNotFoundException(address, serviceId);
    }

    /**
     * The static members from here down give this package's task classes access to private state
     * and lookups. They do no checks of their own.
     */
    public static final void updateConnected(BluetoothConnection connection, boolean connected) {
        connection.setConnected(connected);
    }

    public static final CharacteristicListener getListener(BluetoothConnection connection) {
        return connection.listener;
    }

    public static final Map<String, List<WriteCallback>> getWriteQueues(BluetoothConnection connection) {
        return connection.writeQueues;
    }

    public static final Map<String, Function1<Integer, Unit>> getDescriptorCallbacks(BluetoothConnection connection) {
        return connection.descriptorCallbacks;
    }

    public static final Handler getMainHandler(BluetoothConnection connection) {
        return connection.mainHandler;
    }

    public static final Function1 getReadRssiCallback(BluetoothConnection connection) {
        return connection.readRssiCallback;
    }

    public static final Function1 getMtuCallback(BluetoothConnection connection) {
        return connection.mtuCallback;
    }

    public static final Function1 getServicesCallback(BluetoothConnection connection) {
        return connection.servicesCallback;
    }

    public static final Function1 getConnectCallback(BluetoothConnection connection) {
        return connection.connectCallback;
    }

    public static final void findCharacteristic(BluetoothConnection connection, BluetoothGattService service, String characteristicId, Function1 callback) {
        connection.getCharacteristicOrThrow(service, characteristicId, callback);
    }

    public static final Object findService(BluetoothConnection connection, BluetoothGatt gatt, String serviceId, Function1 callback) {
        return connection.requireService(gatt, serviceId, callback);
    }

    public static final void setReadRssiCallback(BluetoothConnection connection, Function1 callback) {
        connection.readRssiCallback = callback;
    }

    public static final void setMtuCallback(BluetoothConnection connection, Function1 callback) {
        connection.mtuCallback = callback;
    }

    public static final void setServicesDiscovered(BluetoothConnection connection, boolean servicesDiscovered) {
        connection.servicesDiscovered = servicesDiscovered;
    }

    public static final void setServicesCallback(BluetoothConnection connection, Function1 callback) {
        connection.servicesCallback = callback;
    }

    public static final void setConnectCallback(BluetoothConnection connection, Function1 callback) {
        connection.connectCallback = callback;
    }

    /**
     * Every call notifies the state callback, including repeats of the same value, so a listener
     * may receive true twice.
     */
    private final void setConnected(boolean connected) {
        this.connected = connected;
        Function1<? super Boolean, Unit> callback = connectionStateCallback;
        if (callback != null) {
            callback.invoke(connected);
        }
    }

    public final void readRemoteRssi(Function1<? super Integer, Unit> callback) {
        final class ReadRssiAction extends Lambda implements Function1 {
            ReadRssiAction() {
                super(1);
            }

            public Boolean perform(BluetoothGatt gatt) {
                // The callback is stored before the request starts because the result arrives
                // later in onReadRemoteRssi. It stays stored even if readRemoteRssi returns false.
                readRssiCallback = callback;
                return gatt.readRemoteRssi();
            }

            @Override
            public Object invoke(Object obj) {
                return perform((BluetoothGatt) obj);
            }
        }
        requireDeviceConnected(new ReadRssiAction());
    }

    public final void requestMtu(final int mtu, final Function1<? super Integer, Unit> callback) {
        final class RequestMtuAction extends Lambda implements Function1 {
            RequestMtuAction() {
                super(1);
            }

            public Boolean perform(BluetoothGatt gatt) {
                mtuCallback = callback;
                // The platform reports the MTU actually agreed, which can differ from the value
                // requested, through onMtuChanged.
                return gatt.requestMtu(mtu);
            }

            @Override
            public Object invoke(Object obj) {
                return perform((BluetoothGatt) obj);
            }
        }
        requireDeviceConnected(new RequestMtuAction());
    }

    /**
     * The completer runs when the descriptor write is acknowledged (enabling) or straight away
     * (disabling). A missing service or characteristic throws to this method's caller.
     */
    public final void setNotification(final String serviceId, final String characteristicId, final boolean enable, final Function0<Unit> completer) {
        final class SetNotificationAction extends Lambda implements Function1 {
            SetNotificationAction() {
                super(1);
            }

            public void perform(BluetoothGatt gatt) {
                BluetoothConnection connection = BluetoothConnection.this;
                // The call chain is service lookup, then ServiceNotifyTask, then characteristic
                // lookup, then CharacteristicNotifyTask, all synchronously on this thread.
                findService(connection, gatt, serviceId, new ServiceNotifyTask(connection, characteristicId, gatt, enable, completer));
            }

            @Override
            public Object invoke(Object obj) {
                perform((BluetoothGatt) obj);
                return Unit.INSTANCE;
            }
        }
        requireDeviceConnected(new SetNotificationAction());
    }

    /**
     * A null writeType lets CharacteristicWriteTask choose one from the characteristic's
     * properties. waitForCallback decides whether the result comes from the write event or from
     * the immediate return value.
     */
    public final void writeCharacteristic(final String serviceId, final String characteristicId, final byte[] value, final Integer writeType, final boolean waitForCallback, final WriteCallback callback) {
        final class WriteAction extends Lambda implements Function1 {
            WriteAction() {
                super(1);
            }

            public void perform(BluetoothGatt gatt) {
                BluetoothConnection connection = BluetoothConnection.this;
                // characteristicId is passed along both for the lookup and as the write-queue key.
                findService(connection, gatt, serviceId, new ServiceWriteTask(connection, characteristicId, waitForCallback, gatt, callback, value, writeType));
            }

            @Override
            public Object invoke(Object obj) {
                perform((BluetoothGatt) obj);
                return Unit.INSTANCE;
            }
        }
        requireDeviceConnected(new WriteAction());
    }

    /**
     * Safe to call repeatedly. After it runs, connect must open a fresh GATT because gatt is null.
     */
    public final void close() {
        BluetoothGatt bluetoothGatt = gatt;
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
        }
        gatt = null;
    }

    public final void connect(Context context, Function1<? super Integer, Unit> callback) {
        BluetoothGatt bluetoothGatt = gatt;
        // Open a new GATT connection when there is none or reconnecting the existing one fails
        if (bluetoothGatt != null ? !bluetoothGatt.connect() : true) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // autoConnect false asks for a direct connection. The transport argument is only
                // available from API 23.
                gatt = this.device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
            } else {
                gatt = this.device.connectGatt(context, false, gattCallback);
            }
        }
        // A null gatt means connectGatt failed, and the caller gets -1 at once. Otherwise the
        // callback waits for onConnectionStateChange.
        if (gatt != null) {
            connectCallback = callback;
        } else {
            callback.invoke(-1);
        }
    }

    public final void disconnect() {
        BluetoothGatt bluetoothGatt = gatt;
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
        }
        // Cleared at once so that new requests are refused before the disconnect event arrives.
        // connectionStateCallback is notified only by that later event.
        connected = false;
    }

    public final List<BluetoothGattCharacteristic> getCharacteristics(final String serviceId) {
        final class ListCharacteristicsAction extends Lambda implements Function1 {
            ListCharacteristicsAction() {
                super(1);
            }

            public List perform(BluetoothGatt gatt) {
                // requireService throws instead of returning null, so this result is never null.
                return (List) findService(BluetoothConnection.this, gatt, serviceId, CharacteristicsLister.INSTANCE);
            }

            @Override
            public Object invoke(Object obj) {
                return perform((BluetoothGatt) obj);
            }
        }
        return (List) requireDeviceConnected(new ListCharacteristicsAction());
    }

    public final boolean isConnected() {
        return connected;
    }

    public final BluetoothDevice getDevice() {
        return this.device;
    }

    public final void discoverServices(final Function1<? super List<? extends BluetoothGattService>, Unit> callback) {
        final class DiscoverServicesAction extends Lambda implements Function1 {
            DiscoverServicesAction() {
                super(1);
            }

            public void perform(BluetoothGatt gatt) {
                // Services that are already cached are returned synchronously, and no
                // servicesCallback is stored. Only an empty or null list starts a new discovery.
                List<BluetoothGattService> cachedServices = gatt.getServices();
                if (cachedServices == null || cachedServices.isEmpty()) {
                    servicesCallback = callback;
                    gatt.discoverServices();
                    return;
                }
                callback.invoke(cachedServices);
            }

            @Override
            public Object invoke(Object obj) {
                perform((BluetoothGatt) obj);
                return Unit.INSTANCE;
            }
        }
        requireDeviceConnected(new DiscoverServicesAction());
    }

    /**
     * Replaces any earlier listener. Passing null stops notifications from being delivered.
     */
    public final void setListener(CharacteristicListener listener) {
        this.listener = listener;
    }

    public final void setConnectionStateCallback(Function1<? super Boolean, Unit> consumer) {
        connectionStateCallback = consumer;
    }
}
