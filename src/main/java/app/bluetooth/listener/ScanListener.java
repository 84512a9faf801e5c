/*
 * BluetoothPlugin implements all three, turning each DeviceInfo in an update into its toMap map
 * for Dart.
 */
package app.bluetooth.listener;

import java.util.List;

import app.bluetooth.gatt.BleOperationException;
import app.bluetooth.gatt.DeviceInfo;

/**
 * Told of each change in the discovered devices, the end of a scan and scan failures.
 */
public interface ScanListener {
    void onDevicesUpdated(List<DeviceInfo> devices);

    void onScanStopped();

    void onScanError(BleOperationException error);
}
