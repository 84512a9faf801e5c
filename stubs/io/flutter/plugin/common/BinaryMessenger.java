// Stand-in for Flutter's BinaryMessenger: channels register their handlers under their names, and
// messages towards Dart pass as Java objects (no byte codec).
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** handler is a MethodChannel.MethodCallHandler or an EventChannel.StreamHandler; null removes it. */
    void setMessageHandler(String channel, Object handler);

    /** A message towards Dart, such as the MethodCall of MethodChannel.invokeMethod. */
    void send(String channel, Object message);
}
