/*
 * Serves the Flutter method-channel calls that act on one BLE device by its deviceId: connecting,
 * disconnecting, MTU requests, service and characteristic lookup, notifications, writes and RSSI
 * reads. onMethodCall checks the arguments, then hands each request to BleManager or to the device
 * object it returns for the given deviceId. Asynchronous operations get a small callback object
 * that holds the pending MethodChannel.Result. Most of these callbacks post their reply to a
 * Handler on the main looper, so Flutter receives results on the main thread whatever thread
 * BleManager calls back on. Argument problems are raised as BleException and become error replies
 * carrying the exception's code.
 */
package bluetooth;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import app.bluetooth.BleManager;

import app.bluetooth.gatt.BleException;
import app.bluetooth.gatt.GattConverter;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public final class BleConnectionHandler extends MethodHandlerBase {
    /**
     * Bound to the main looper; the inner callback classes post their replies through it by way of
     * getHandler.
     */
    private final Handler handler;
    private final Context context;
    private final BleManager bleManager;

    public BleConnectionHandler(Context context, BleManager bleManager) {
        // isSupported matches against these names, and each one also has a case in onMethodCall's
        // switch.
        super(new String[]{"createBleConnection", "closeBleConnection", "requestMtu", "getBleDeviceServices", "getBleDeviceCharacteristics", "notifyBleCharacteristicValueChange", "writeBleCharacteristicValue", "getBluetoothDeviceRssi"});
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(bleManager, "bleManager");
        this.bleManager = bleManager;
        this.handler = new Handler(Looper.getMainLooper());
        // Keeps the application-wide context rather than the one passed in, because this handler
        // outlives any single caller.
        this.context = context.getApplicationContext();
    }

    private final void connect(String deviceId, MethodChannel.Result result) {
        // Nothing is replied here; ConnectCallback answers once BleManager reports a status code.
        bleManager.connectDevice(this.context, deviceId, new BleConnectionHandler.ConnectCallback(result));
    }

    private final void closeConnection(String deviceId, MethodChannel.Result result) {
        // Replies success as soon as the disconnect is requested, without waiting for the link to
        // close.
        this.bleManager.disconnect(deviceId);
        result.success(null);
    }

    private final void getCharacteristics(String deviceId, String serviceUuid, MethodChannel.Result result) {
        // Reads the characteristics of the service synchronously, so a service with none yields an
        // empty list. collectionSizeOrDefault presizes the list to the collection's size, or to 10
        // when the Iterable is not a Collection.
        Iterable characteristics = this.bleManager.getDevice(deviceId).getCharacteristics(serviceUuid);
        Collection characteristicMaps = new ArrayList(CollectionsKt.collectionSizeOrDefault(characteristics, 10));
        Iterator iterator = characteristics.iterator();

        while(iterator.hasNext()) {
            Object item = iterator.next();
            characteristicMaps.add(GattConverter.characteristicToMap((BluetoothGattCharacteristic)item));
        }

        result.success(characteristicMaps);
    }

    private final void getRssi(String deviceId, MethodChannel.Result result) {
        // The RSSI value arrives later through RssiCallback, which replies with a one-key map.
        this.bleManager.getDevice(deviceId).readRemoteRssi(new BleConnectionHandler.RssiCallback(result));
    }

    private final void getServices(String deviceId, MethodChannel.Result result) {
        // Service discovery is asynchronous, and ServicesCallback converts the found services when
        // it replies.
        this.bleManager.getDevice(deviceId).discoverServices(new BleConnectionHandler.ServicesCallback(result));
    }

    private final void requestMtu(String deviceId, int mtu, MethodChannel.Result result) {
        // The requested size is only a request; MtuCallback replies with whatever value the device
        // reports back.
        this.bleManager.getDevice(deviceId).requestMtu(mtu, new BleConnectionHandler.MtuCallback(result));
    }

    private final void setNotify(String deviceId, String serviceUuid, String characteristicUuid, boolean enable, MethodChannel.Result result) {
        // The completion carries no value, so a Function0 callback is used and the reply is null.
        this.bleManager.getDevice(deviceId).setNotification(serviceUuid, characteristicUuid, enable, new BleConnectionHandler.NoArgCallback(result));
    }

    // The write outcome is reported directly, without posting to the main handler.
    private final void writeCharacteristic(String deviceId, String serviceUuid, String characteristicUuid, byte[] value, Integer writeType, boolean forceWaitResponse, MethodChannel.Result result) {
        // The device's Boolean outcome is sent unchanged as the reply value.
        this.bleManager.getDevice(deviceId).writeCharacteristic(serviceUuid, characteristicUuid, value, writeType, forceWaitResponse, written -> sendBooleanResult(result, (Boolean) written));
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(result, "result");

        try {
            // deviceId is checked before the method name is looked at. Every call therefore fails
            // with code 10013 when deviceId is missing, closeBleConnection included.
            Object argument = call.argument("deviceId");
            if (argument == null) {
                throw new BleException("10013", "deviceId can't be null.");
            }

            String deviceId = (String)argument;
            String method = call.method;
            // A null method name, or one with no case below, leaves result unanswered.
            if (method != null) {
                switch(method) {
                    case "createBleConnection":
                        this.connect(deviceId, result);
                        break;
                    case "closeBleConnection":
                        this.closeConnection(deviceId, result);
                        break;
                    case "requestMtu":
                        Object mtu = call.argument("value");
                        if (mtu == null) {
                            throw new BleException("10013", "value can't be null.");
                        }

                        // Casting through Number accepts either Integer or Long from the codec.
                        // For example, 517 becomes the int 517.
                        this.requestMtu(deviceId, ((Number)mtu).intValue(), result);
                        break;
                    case "getBleDeviceServices":
                        this.getServices(deviceId, result);
                        break;
                    case "getBleDeviceCharacteristics":
                        argument = call.argument("serviceUuid");
                        if (argument == null) {
                            throw new BleException("10013", "serviceUuid can't be null.");
                        }

                        String characteristicsServiceUuid = (String)argument;
                        this.getCharacteristics(deviceId, characteristicsServiceUuid, result);
                        break;
                    case "writeBleCharacteristicValue":
                        argument = call.argument("serviceUuid");
                        if (argument == null) {
                            throw new BleException("10013", "serviceUuid can't be null.");
                        }

                        String serviceUuid = (String)argument;
                        argument = call.argument("characteristicUuid");
                        if (argument == null) {
                            throw new BleException("10013", "characteristicUuid can't be null.");
                        }

                        String characteristicUuid = (String)argument;
                        argument = call.argument("value");
                        if (argument == null) {
                            throw new BleException("10013", "value can't be null.");
                        }

                        byte[] value = (byte[])argument;
                        Integer writeTypeArg = call.argument("characteristicWriteType");
                        // The Integer is unboxed before the comparison. A value of
                        // WRITE_TYPE_NO_RESPONSE (1) is kept. Any other value, for example
                        // WRITE_TYPE_SIGNED (4), becomes WRITE_TYPE_DEFAULT (2). An absent
                        // argument stays null, so the device picks the write type.
                        Integer writeType = null != writeTypeArg ? (writeTypeArg == BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                                ? BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE : BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT) : null;
                        Boolean forceWaitResponse = call.argument("forceWaitResponse");
                        // When forceWaitResponse is absent, it is treated as false.
                        this.writeCharacteristic(deviceId, serviceUuid, characteristicUuid, value, writeType, forceWaitResponse != null ? forceWaitResponse : false, result);
                        break;
                    case "notifyBleCharacteristicValueChange":
                        argument = call.argument("serviceUuid");
                        if (argument == null) {
                            throw new BleException("10013", "serviceUuid can't be null.");
                        }

                        serviceUuid = (String)argument;
                        argument = call.argument("characteristicUuid");
                        if (argument == null) {
                            throw new BleException("10013", "characteristicUuid can't be null.");
                        }

                        characteristicUuid = (String)argument;
                        Boolean enabled = call.argument("enabled");
                        // When enabled is absent it counts as false, so the call turns
                        // notifications off.
                        this.setNotify(deviceId, serviceUuid, characteristicUuid, enabled != null ? enabled : false, result);
                        break;
                    case "getBluetoothDeviceRssi":
                        this.getRssi(deviceId, result);
                        break;
                }
            }
        } catch (BleException e) {
            // Only BleException is turned into an error reply. A wrongly typed argument raises
            // ClassCastException, which propagates out of onMethodCall.
            result.error(e.getCode(), e.getMessage(), null);
        }

    }
    /**
     * Turns the connection status code that BleManager reports into a single reply on the main
     * thread.
     */
    private final class ConnectCallback extends Lambda implements Function1 {
        final MethodChannel.Result result;

        ConnectCallback(MethodChannel.Result result) {
            super(1);
            this.result = result;
        }

        private final void replySuccess(MethodChannel.Result result) {
            Intrinsics.checkNotNullParameter(result, "$result");
            result.success(null);
        }

        private final void replyFailure(MethodChannel.Result result, int errorCode) {
            Intrinsics.checkNotNullParameter(result, "$result");
            result.error("10003", "connect device failed: " + errorCode, null);
        }

        @Override
        public Object invoke(Object arg) {
            // The status arrives boxed and is unboxed through Number.
            this.onConnectResult(((Number)arg).intValue());
            return Unit.INSTANCE;
        }

        public final void onConnectResult(int errorCode) {
            // For example, status 0 (GATT_SUCCESS) replies success(null), while status 133 replies
            // error "10003" with the message "connect device failed: 133".
            if (errorCode == BluetoothGatt.GATT_SUCCESS) {
                BleConnectionHandler.getHandler(BleConnectionHandler.this).post(() -> replySuccess(result));
            } else {
                BleConnectionHandler.getHandler(BleConnectionHandler.this).post(() -> replyFailure(result, errorCode));
            }
        }
    }

    /**
     * Wraps the reported signal strength in a map, so a reading of -60 is sent as {"rssi": -60}.
     */
    private final class RssiCallback extends Lambda implements Function1 {
        final MethodChannel.Result result;

        RssiCallback(MethodChannel.Result result) {
            super(1);
            this.result = result;
        }

        private final void replyRssi(MethodChannel.Result result, int rssi) {
            Intrinsics.checkNotNullParameter(result, "$result");
            result.success(MapsKt.mapOf(TuplesKt.to("rssi", rssi)));
        }

        @Override
        public Object invoke(Object arg) {
            this.onRssi(((Number)arg).intValue());
            return Unit.INSTANCE;
        }

        public final void onRssi(int rssi) {
            BleConnectionHandler.getHandler(BleConnectionHandler.this).post(() -> replyRssi(result, rssi));
        }
    }

    /**
     * Keeps the MTU as a boxed Integer without unboxing it. A reported 247 is sent as {"value":
     * 247}, and a null would be sent as {"value": null}.
     */
    private final class MtuCallback extends Lambda implements Function1 {
        final MethodChannel.Result result;

        MtuCallback(MethodChannel.Result result) {
            super(1);
            this.result = result;
        }

        private final void replyMtu(MethodChannel.Result result, Integer mtu) {
            Intrinsics.checkNotNullParameter(result, "$result");
            result.success(MapsKt.mapOf(TuplesKt.to("value", mtu)));
        }

        @Override
        public Object invoke(Object arg) {
            this.onMtu((Integer)arg);
            return Unit.INSTANCE;
        }

        public final void onMtu(Integer mtu) {
            BleConnectionHandler.getHandler(BleConnectionHandler.this).post(() -> replyMtu(result, mtu));
        }
    }

    /**
     * The services are converted with GattConverter.serviceToMap inside the posted runnable, so
     * the conversion itself runs on the main thread.
     */
    private final class ServicesCallback extends Lambda implements Function1 {
        final MethodChannel.Result result;

        ServicesCallback(MethodChannel.Result result) {
            super(1);
            this.result = result;
        }

        private final void replyServices(MethodChannel.Result result, List services) {
            Intrinsics.checkNotNullParameter(result, "$result");
            Intrinsics.checkNotNullParameter(services, "$services");
            Collection serviceMaps = new ArrayList(CollectionsKt.collectionSizeOrDefault(services, 10));
            Iterator iterator = services.iterator();

            while(iterator.hasNext()) {
                Object item = iterator.next();
                serviceMaps.add(GattConverter.serviceToMap((BluetoothGattService)item));
            }

            result.success(serviceMaps);
        }

        @Override
        public Object invoke(Object arg) {
            this.onServices((List)arg);
            return Unit.INSTANCE;
        }

        public final void onServices(List services) {
            // A null list fails here, on the calling thread, before anything is posted.
            Intrinsics.checkNotNullParameter(services, "services");
            BleConnectionHandler.getHandler(BleConnectionHandler.this).post(() -> replyServices(result, services));
        }

    }

    private final class NoArgCallback extends Lambda implements Function0 {
        final MethodChannel.Result result;

        NoArgCallback(MethodChannel.Result result) {
            super(0);
            this.result = result;
        }

        private final void replyVoid(MethodChannel.Result result) {
            Intrinsics.checkNotNullParameter(result, "$result");
            result.success(null);
        }

        @Override
        public Object invoke() {
            this.onComplete();
            return Unit.INSTANCE;
        }

        public final void onComplete() {
            BleConnectionHandler.getHandler(BleConnectionHandler.this).post(() -> replyVoid(result));
        }
    }
    /**
     * Runs on whatever thread the device's write callback uses, because nothing is posted to the
     * main handler.
     */
    private static void sendBooleanResult(MethodChannel.Result result, Boolean value) {
        Intrinsics.checkNotNullParameter(result, "$result");
        result.success(value);
    }

    // Gives the callbacks access to the main-thread handler.
    public static final Handler getHandler(BleConnectionHandler owner) {
        return owner.handler;
    }
}
