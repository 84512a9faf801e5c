/*
 * Serves the Flutter calls that start and stop a BLE device scan and list the devices found,
 * passing each one to BleManager. Starting a scan reads optional arguments with fixed defaults and
 * hands a DiscoveryCallback to startScan for the reply. Stopping and listing reply right away. A
 * BleException thrown synchronously becomes an error reply carrying the exception's code and
 * message.
 */
package bluetooth;

import app.bluetooth.BleManager;

import app.bluetooth.gatt.BleException;
import app.bluetooth.gatt.DeviceInfo;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class BluetoothDiscoveryHandler extends MethodHandlerBase {
    private final BleManager bleManager;

    public BluetoothDiscoveryHandler(BleManager bleManager) {
        super(new String[]{"startBluetoothDevicesDiscovery", "stopBluetoothDevicesDiscovery", "getBluetoothDevices"});
        Intrinsics.checkNotNullParameter(bleManager, "bleManager");
        this.bleManager = bleManager;
    }

    private final void startDiscovery(MethodCall call, MethodChannel.Result result) {
        // services may be absent; the null list is passed to startScan unchanged.
        List<String> services = call.argument("services");
        Boolean flag = call.argument("allowDuplicatesKey");
        boolean allowDuplicates = flag != null ? flag : false;
        Integer interval = call.argument("interval");
        // The Integer is widened to long, and an absent interval becomes 0.
        long intervalValue = interval != null ? interval : 0L;

        flag = call.argument("clearPreDiscoveredDevices");
        boolean clearPreDiscoveredDevices = flag != null ? flag : false;
        Integer aliveTimeArg = call.argument("aliveTime");
        // When aliveTime is absent, 10000 is used.
        int aliveTime = aliveTimeArg != null ? aliveTimeArg : 10000;

        try {
            bleManager.startScan(services, allowDuplicates, intervalValue, clearPreDiscoveredDevices, aliveTime, new DiscoveryCallback(result));
        } catch (BleException e) {
            // Answers errors that startScan throws before returning; any other reply comes from
            // DiscoveryCallback.
            result.error(e.getCode(), e.getMessage(), null);
        }

    }

    private final void stopDiscovery(MethodChannel.Result result) {
        try {
            bleManager.stopScan();
            result.success(null);
        } catch (BleException e) {
            result.error(e.getCode(), e.getMessage(), null);
        }

    }

    private final void getDevices(MethodChannel.Result result) {
        try {
            // When no devices have been found, the reply is an empty list.
            Iterable devices = bleManager.getDevices();
            Collection deviceMaps = new ArrayList(CollectionsKt.collectionSizeOrDefault(devices, 10));
            Iterator iterator = devices.iterator();

            while(iterator.hasNext()) {
                Object item = iterator.next();
                // Each DeviceInfo is sent as the map its toMap() produces.
                deviceMaps.add(((DeviceInfo)item).toMap());
            }

            result.success(deviceMaps);
        } catch (BleException e) {
            result.error(e.getCode(), e.getMessage(), null);
        }

    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(result, "result");
        String method = call.method;
        // Null or unknown method names get no reply.
        if (method != null) {
            switch (method) {
                case "startBluetoothDevicesDiscovery":
                    this.startDiscovery(call, result);
                    break;
                case "getBluetoothDevices":
                    this.getDevices(result);
                    break;
                case "stopBluetoothDevicesDiscovery":
                    this.stopDiscovery(result);
                    break;
            }
        }

    }
}
