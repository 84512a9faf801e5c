/*
 * Base for the channel handlers: each subclass passes in the method names it serves. isSupported
 * lets a dispatcher pick the handler for a call before handing it to onMethodCall.
 */
package bluetooth;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

public abstract class MethodHandlerBase implements MethodChannel.MethodCallHandler {
    private final String[] supportedMethods;

    public MethodHandlerBase(String[] supportedMethodNames) {
        Intrinsics.checkNotNullParameter(supportedMethodNames, "supportedMethodNames");
        this.supportedMethods = supportedMethodNames;
    }

    // True when the call's method is one this handler serves.
    public final boolean isSupported(MethodCall call) {
        Intrinsics.checkNotNullParameter(call, "call");
        return ArraysKt.contains(this.supportedMethods, call.method);
    }
}
