/*
 * Turns the boxed kotlin.Result of a scan start into one Flutter reply. Success replies null. A
 * BleException keeps its own code and message. Any other failure replies with code 10008, using
 * the throwable's message when it has one.
 */
package bluetooth;

import app.bluetooth.gatt.BleException;

import io.flutter.plugin.common.MethodChannel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class DiscoveryCallback extends Lambda implements Function1 {
    final MethodChannel.Result result;

    DiscoveryCallback(MethodChannel.Result result) {
        super(1);
        this.result = result;
    }

    public final void onResult(Object it) {
        if (BoxedResult.isSuccess(it)) {
            this.result.success(null);
        } else {
            Throwable error = BoxedResult.exceptionOrNull(it);
            if (error instanceof BleException) {
                this.result.error(((BleException)error).getCode(), ((BleException)error).getMessage(), null);
            } else {
                String message;
                // "Unknown error." is used only when there is no throwable or its message is null.
                if (error == null || (message = error.getMessage()) == null) {
                    message = "Unknown error.";
                }
                this.result.error("10008", message, null);
            }
        }
    }

    // Hands on the boxed kotlin.Result; BoxedResult reads it.
    @Override
    public Object invoke(Object boxed) {
        this.onResult(boxed);
        return Unit.INSTANCE;
    }
}
