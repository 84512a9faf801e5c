/*
 * Lists what the handlers ask of Bluetooth: adapter power and state, scanning with its listener,
 * the discovered devices, and connecting and disconnecting by device id. Connecting, scanning and
 * enabling report through callbacks, while getDevice, getDevices and getState answer directly.
 */
package app.bluetooth

import android.content.Context
import app.bluetooth.gatt.BluetoothAdapterState
import app.bluetooth.gatt.BluetoothConnection
import app.bluetooth.gatt.DeviceInfo
import app.bluetooth.listener.ScanListener
import java.util.function.Consumer

/**
 * What the channel handlers ask of the Bluetooth side; BleScanner is the implementation.
 */
interface BleManager {
    fun connectDevice(context: Context, deviceId: String, callback: (Int) -> Unit)

    /**
     * The callback receives a kotlin Result whose success value is Unit.
     */
    fun startScan(
        serviceUuids: List<String>?,
        allowDuplicates: Boolean,
        scanFrequency: Long,
        resetDiscovered: Boolean,
        scanWindow: Int,
        callback: (Result<Unit>) -> Unit,
    )

    fun getDevice(deviceId: String): BluetoothConnection

    fun getDevices(): List<DeviceInfo>

    fun stopScan()

    fun setScanListener(callback: ScanListener)

    fun enable(consumer: (Result<Unit>) -> Unit)

    fun disable()

    fun setStateCallback(consumer: (Boolean) -> Unit)

    fun addStateListener(consumer: Consumer<Boolean>)

    fun disconnect(deviceId: String)

    fun getState(): BluetoothAdapterState

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray): Boolean
}
