/*
 * Waits in the connection's descriptor map for the descriptor-write event and then calls the
 * completer, whatever the status.
 */
package app.bluetooth.gatt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class DescriptorNotifyCallback extends Lambda implements Function1 {
    final Function0<Unit> completer;

    DescriptorNotifyCallback(Function0<Unit> completer) {
        super(1);
        this.completer = completer;
    }

    /**
     * The status is ignored, so a failed descriptor write still completes the caller.
     */
    public void onDescriptorWritten(int status) {
        completer.invoke();
    }

    @Override
    public Object invoke(Object obj) {
        onDescriptorWritten(((Number) obj).intValue());
        return Unit.INSTANCE;
    }
}
