/*
 * BluetoothPlugin implements it, forwarding each change to Dart as onBLEConnectionStateChange.
 */
package app.bluetooth.listener;

/**
 * Told when a device's connection comes up or goes down.
 */
public interface ConnectionStateChangedListener {
    void onConnectionStateChanged(String deviceId, boolean connected);
}
