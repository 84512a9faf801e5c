/*
 * Turns the boxed kotlin.Result of enabling the adapter into one Flutter reply. Success replies
 * null, and a BleException keeps its code and message.
 */
package bluetooth;

import app.bluetooth.gatt.BleException;

import io.flutter.plugin.common.MethodChannel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class OpenAdapterCallback extends Lambda implements Function1 {
    final MethodChannel.Result result;

    OpenAdapterCallback(MethodChannel.Result result) {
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
                // Unlike DiscoveryCallback, this ignores the throwable's own message and always
                // sends "Unknown error." with code 10008.
                this.result.error("10008", "Unknown error.", null);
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
