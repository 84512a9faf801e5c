/*
 * Connects one BleScanner to the Flutter channel in both directions. A call from Dart goes to the
 * first of three handlers whose isSupported accepts it, so list order decides which handler owns a
 * method name. Messages to Dart come from the scanner through the listener methods implemented
 * here, and all of them pass through send. The scanner is made on attach and released on detach,
 * and each adapter message pairs the flag that changed with the other flag read from a fresh
 * getState snapshot.
 */
package bluetooth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import app.bluetooth.BleScanner;
import app.bluetooth.gatt.BleOperationException;
import app.bluetooth.gatt.DeviceInfo;
import app.bluetooth.listener.CharacteristicValueChangedListener;
import app.bluetooth.listener.ConnectionStateChangedListener;
import app.bluetooth.listener.ScanListener;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Puts the adapter, discovery and connection handlers behind the "com.spled.bluetooth" channel,
 * and tells Dart of scan results, adapter and connection changes and notified values.
 */
public final class BluetoothPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ScanListener,
        ConnectionStateChangedListener, CharacteristicValueChangedListener {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MethodChannel channel;
    private BleScanner scanner;
    /**
     * Adapter, discovery and connection handlers, in that order; all three share the one scanner.
     */
    private List<MethodHandlerBase> handlers;

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        Context context = binding.getApplicationContext();
        BleScanner scanner = new BleScanner(context, this, this);
        scanner.setScanListener(this);
        // The callback carries only discovering, so availability is read from the scanner at that
        // moment; for example, a scan starting with the adapter on sends available true and
        // discovering true. Unit.INSTANCE is returned because the Kotlin function type expects
        // Unit.
        scanner.setStateCallback(discovering -> {
            sendAdapterState(this.scanner.getState().isAvailable(), discovering);
            return Unit.INSTANCE;
        });
        // Here availability comes with the change and discovering comes from the snapshot.
        scanner.addStateListener(available -> sendAdapterState(available, this.scanner.getState().isDiscovering()));
        // Both lambdas read this field when they run, not the local variable.
        this.scanner = scanner;
        handlers = List.of(new BluetoothAdapterHandler(scanner), new BluetoothDiscoveryHandler(scanner),
                new BleConnectionHandler(context, scanner));
        channel = new MethodChannel(binding.getBinaryMessenger(), "com.spled.bluetooth");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        channel.setMethodCallHandler(null);
        // The handler is cleared before the scanner is released, so the channel stops delivering
        // calls to it first.
        scanner.release();
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // First match wins; a method no handler accepts is answered notImplemented.
        for (MethodHandlerBase methodHandler : handlers) {
            if (methodHandler.isSupported(call)) {
                methodHandler.onMethodCall(call, result);
                return;
            }
        }
        result.notImplemented();
    }

    // Every message towards Dart goes out on the main looper.
    private void send(String method, Object arguments) {
        // Posting even from the main thread keeps messages in the order send was called, since the
        // looper runs posts first in, first out.
        handler.post(() -> channel.invokeMethod(method, arguments));
    }

    private void sendAdapterState(boolean available, boolean discovering) {
        send("onBluetoothAdapterStateChange", MapsKt.mapOf(TuplesKt.to("available", available),
                TuplesKt.to("discovering", discovering)));
    }

    @Override
    public void onDevicesUpdated(List<DeviceInfo> devices) {
        // Each device becomes its DeviceInfo.toMap map, so Dart gets deviceId, name, RSSI,
        // serviceData and manufacturerData for every device in the list.
        List<Object> deviceMaps = new ArrayList<>();
        for (DeviceInfo device : devices) {
            deviceMaps.add(device.toMap());
        }
        send("onBluetoothDeviceFound", MapsKt.mapOf(TuplesKt.to("devices", deviceMaps)));
    }

    @Override
    public void onScanStopped() {
        send("onBluetoothDiscoveryStopped", null);
    }

    @Override
    public void onScanError(BleOperationException error) {
        // Sends the exception's code and message rather than the exception itself.
        send("onBluetoothDiscoveryError", MapsKt.mapOf(TuplesKt.to("code", error.getCode()),
                TuplesKt.to("message", error.getMessage())));
    }

    @Override
    public void onConnectionStateChanged(String deviceId, boolean connected) {
        send("onBLEConnectionStateChange", MapsKt.mapOf(TuplesKt.to("deviceId", deviceId),
                TuplesKt.to("connected", connected)));
    }

    @Override
    public void onCharacteristicChanged(String deviceId, String serviceId, String characteristicId, byte[] value) {
        // The raw byte array goes as it is; Flutter's standard codec delivers it to Dart as a
        // Uint8List.
        send("onBLECharacteristicValueChange", MapsKt.mapOf(TuplesKt.to("deviceId", deviceId),
                TuplesKt.to("serviceId", serviceId), TuplesKt.to("characteristicId", characteristicId),
                TuplesKt.to("value", value)));
    }
}
