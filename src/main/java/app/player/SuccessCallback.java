/*
 * Wraps a method-channel result as a no-argument callback that sends success(null) when invoked.
 * The plugin passes it to seekTo, so the reply waits until the player calls it.
 */
package app.player;

import io.flutter.plugin.common.MethodChannel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class SuccessCallback extends Lambda implements Function0 {
    final MethodChannel.Result result;

    SuccessCallback(MethodChannel.Result methodResult) {
        super(0);
        this.result = methodResult;
    }

    public final void success() {
        this.result.success(null);
    }

    @Override // kotlin.jvm.functions.Function0
    public Object invoke() {
        success();
        return Unit.INSTANCE;
    }
}
