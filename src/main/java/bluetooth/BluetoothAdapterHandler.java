/*
 * Answers the Flutter calls that switch the Bluetooth adapter on and off and report its state,
 * passing each one to BleManager. Opening is asynchronous and replies through OpenAdapterCallback.
 * Closing and state queries reply at once, and a BleException thrown by BleManager becomes an
 * error reply carrying its code and message.
 */
package bluetooth;

import app.bluetooth.BleManager;

import app.bluetooth.gatt.BleException;
import app.bluetooth.gatt.BluetoothAdapterState;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public final class BluetoothAdapterHandler extends MethodHandlerBase {
    private final BleManager bleManager;

    public BluetoothAdapterHandler(BleManager bleManager) {
        super(new String[]{"openBluetoothAdapter", "closeBluetoothAdapter", "getBluetoothAdapterState"});
        Intrinsics.checkNotNullParameter(bleManager, "bleManager");
        this.bleManager = bleManager;
    }

    private final void openAdapter(MethodChannel.Result result) {
        // Nothing is replied here; OpenAdapterCallback answers when BleManager reports the
        // outcome.
        bleManager.enable(new OpenAdapterCallback(result));
    }

    private final void closeAdapter(MethodChannel.Result result) {
        try {
            bleManager.disable();
            // Success is sent only after disable() has returned without throwing.
            result.success(
                    null
            );
        } catch (BleException e) {
            result.error(e.getCode(), e.getMessage(), null);
        }

    }

    private final void getAdapterState(MethodChannel.Result result) {
        try {
            BluetoothAdapterState state = bleManager.getState();
            boolean available = state.isAvailable();
            boolean discovering = state.isDiscovering();
            // Replies with a two-key map, for example {"available": true, "discovering": false}.
            result.success(
                MapsKt.mapOf(
                    TuplesKt.to("available", available),
                    TuplesKt.to("discovering", discovering)
                )
            );
        } catch (BleException e) {
            result.error(e.getCode(), e.getMessage(), null);
        }

    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(result, "result");
        String method = call.method;
        // Null or unknown method names fall through with no reply on result.
        if (method != null) {
            switch (method) {
                case "openBluetoothAdapter":
                    this.openAdapter(result);
                    break;
                case "getBluetoothAdapterState":
                    this.getAdapterState(result);
                    break;
                case "closeBluetoothAdapter":
                    this.closeAdapter(result);
                    break;
            }
        }

    }
}
