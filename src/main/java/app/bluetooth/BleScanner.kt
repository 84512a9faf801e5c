/*
 * Tracks Bluetooth LE devices on Android: discovered devices live in an insertion-ordered map
 * keyed by address, and connected ones in a second map. Entries move between the maps on connect
 * success, disconnect and connection-state callbacks. startScan stops any running scan and starts
 * a new one with the shared ScanResultCallback, which adds or updates devices, drops those older
 * than scanWindowMs and notifies the scan listener. Adapter enable requests wait in
 * enableCallbacks until the broadcast receiver registered in init reports STATE_ON, so release
 * must be called to unregister that receiver. connectDevice, startScan, getDevice and getDevices
 * go through requireBluetooth, which throws when there is no adapter or it is off.
 */
package app.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.ParcelUuid
import app.bluetooth.gatt.BleOperationException
import app.bluetooth.gatt.BluetoothAdapterState
import app.bluetooth.gatt.BluetoothConnection
import app.bluetooth.gatt.BluetoothDisabledException
import app.bluetooth.gatt.BluetoothNotSupportedException
import app.bluetooth.gatt.DeviceInfo
import app.bluetooth.gatt.DeviceNotFoundException
import app.bluetooth.listener.CharacteristicValueChangedListener
import app.bluetooth.listener.ConnectionStateChangedListener
import app.bluetooth.listener.ScanListener
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.abs
import java.util.function.Consumer

/**
 * The two listeners are attached to every BluetoothConnection this class creates for a newly seen
 * device.
 */
class BleScanner(
    context: Context,
    private val connectionStateChangedListener: ConnectionStateChangedListener,
    private val characteristicValueChangedListener: CharacteristicValueChangedListener,
) : BleManager {
    /**
     * The receiver is registered and unregistered on this same application context, so release
     * must use it too.
     */
    private val appContext = context.applicationContext
    private val bluetoothManager =
        context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
    private var scanning = false
    /**
     * Null means the device has no Bluetooth adapter; requireBluetooth turns that into
     * BluetoothNotSupportedException.
     */
    private val adapter: BluetoothAdapter? = bluetoothManager.adapter
    private val enableCallbacks = CopyOnWriteArrayList<Consumer<Boolean>>()
    /**
     * Maximum age in milliseconds before a discovered device is dropped; startScan replaces it.
     * With the default, a device last seen at 1000 is dropped by a callback at 11001 (diff 10001)
     * but kept at 11000.
     */
    private var scanWindowMs = 10000
    /**
     * Insertion order means getDevices and onDevicesUpdated list devices in the order they were
     * first seen.
     */
    private val discoveredDevices = LinkedHashMap<String, DeviceInfo>()
    private val connectedDevices = hashMapOf<String, DeviceInfo>()
    private var permissionHandler: ((Int, Array<out String>, IntArray) -> Boolean)? = null
    private var stateCallback: ((Boolean) -> Unit)? = null
    private var scanListener: ScanListener? = null
    /**
     * Inline, so exceptions thrown inside the block reach the caller directly. The block runs only
     * when an adapter exists and is enabled.
     */
    private inline fun <T> requireBluetooth(block: (BluetoothAdapter) -> T): T {
        val currentAdapter = adapter ?: throw BluetoothNotSupportedException()
        if (!currentAdapter.isEnabled) throw BluetoothDisabledException()
        return block(currentAdapter)
    }

    override fun connectDevice(
        context: Context,
        deviceId: String,
        callback: (Int) -> Unit,
    ) {
        // Only discoveredDevices is searched, so an id that is already connected throws
        // DeviceNotFoundException.
        val deviceInfo = requireBluetooth { discoveredDevices[deviceId] ?: throw DeviceNotFoundException(deviceId) }
        deviceInfo.connection.connect(context) {
            // Success moves the device from discovered to connected. The callback receives every
            // status, including failures.
            if (it == BluetoothGatt.GATT_SUCCESS) {
                connectedDevices[deviceId] = deviceInfo
                discoveredDevices.remove(deviceId)
            }
            callback(it)
        }
    }

    override fun startScan(
        serviceUuids: List<String>?,
        allowDuplicates: Boolean,
        scanFrequency: Long,
        resetDiscovered: Boolean,
        scanWindow: Int,
        callback: (Result<Unit>) -> Unit,
    ) {
        // Keeping the old devices refreshes their lastSeen to now, so the first callback of the
        // new scan does not prune them at once.
        if (resetDiscovered) {
            discoveredDevices.clear()
        } else {
            for ((key, value) in discoveredDevices) {
                value.lastSeen = System.currentTimeMillis()
            }
        }
        requireBluetooth {bluetoothAdapter->
            scanning = false
            // The running scan is stopped first because Android rejects starting a scan with a
            // ScanCallback that is already registered.
            bluetoothAdapter.bluetoothLeScanner?.stopScan(scanCallback)
            this@BleScanner.scanWindowMs = scanWindow
            stateCallback?.invoke(true)

            // Null serviceUuids gives null filters, so nothing is filtered. A malformed UUID
            // string makes fromString throw here, outside runCatching, so that error reaches the
            // caller instead of the callback.
            val filters = serviceUuids?.map { uuid ->
                ScanFilter.Builder()
                    .setServiceUuid(ParcelUuid.fromString(uuid))
                    .build()
            }
            val settings = ScanSettings.Builder()
                .apply {
                    // Results are batched only when a positive frequency is given and the hardware
                    // supports offloaded batching. With a delay they arrive in onBatchScanResults,
                    // otherwise in onScanResult.
                    if (scanFrequency > 0 && bluetoothAdapter.isOffloadedScanBatchingSupported) {
                        setReportDelay(scanFrequency)
                    }
                }
                .build()
            // Exceptions from startScan are captured into the Result passed to the callback rather
            // than thrown, and the state callback hears that no scan runs.
            val result = runCatching {
                bluetoothAdapter.bluetoothLeScanner.startScan(filters, settings, scanCallback)
            }
            scanning = result.isSuccess
            if (!scanning) stateCallback?.invoke(false)
            callback(result)
        }
    }

    /**
     * A connected entry wins over a discovered one with the same id.
     */
    override fun getDevice(deviceId: String): BluetoothConnection = requireBluetooth {
        val deviceInfo = connectedDevices[deviceId] ?: discoveredDevices[deviceId]
        deviceInfo?.connection ?: throw DeviceNotFoundException(deviceId)
    }

    /**
     * Only discovered devices are listed; devices moved to connectedDevices do not appear.
     */
    override fun getDevices(): List<DeviceInfo> = requireBluetooth {
        discoveredDevices.values.toList()
    }

    override fun stopScan() {
        // Does nothing without an adapter, but unlike startScan it does not require the adapter to
        // be enabled.
        adapter?.let {
            stateCallback?.invoke(false)
            it.bluetoothLeScanner?.stopScan(scanCallback)
            scanning = false
            scanListener?.onScanStopped()
        }
    }

    override fun setScanListener(callback: ScanListener) {
        scanListener = callback
    }

    private inner class ScanResultCallback : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            super.onScanResult(callbackType, result)
            // Connected entries are copied, not moved, so such a device stays in discoveredDevices
            // as well and can be pruned from there.
            connectedDevices.putAll(discoveredDevices.filter { it.value.connection.isConnected });
            val now = System.currentTimeMillis()
            var updated= false
            val existing = discoveredDevices[result.device.address]
            if (existing != null) updated = existing.update(result)
            else {
                // The name falls back from the scan record to the device name, then to "Unnamed".
                val deviceName = result.scanRecord?.deviceName ?: result.device.name ?: "Unnamed"
                discoveredDevices[result.device.address] =
                    DeviceInfo(BluetoothConnection(result.device).apply {
                        // On disconnect the entry is removed from connectedDevices but, unlike
                        // disconnect(), is not put back into discoveredDevices.
                        setConnectionStateCallback { enabled ->
                            connectionStateChangedListener.onConnectionStateChanged(device.address, enabled)
                            if(!enabled) connectedDevices.remove(device.address)
                        }
                        setListener(characteristicValueChangedListener)
                    }, deviceName, now, result.rssi, result.scanRecord?.serviceData, result.scanRecord?.manufacturerSpecificData)
                updated = true
            }
            // Drop devices not seen within the scan window
            val iterator = discoveredDevices.iterator()
            while (iterator.hasNext()) {
                val device = iterator.next()
                // abs also treats a lastSeen in the future as old once it is more than the window
                // away from now.
                if (abs(now - device.value.lastSeen) > scanWindowMs) {
                    iterator.remove()
                    updated = true
                }
            }
            // The listener only hears about a result that added, changed or removed a device.
            if (updated) scanListener?.onDevicesUpdated(discoveredDevices.values.toList())
        }

        override fun onBatchScanResults(results: List<ScanResult>) {
            super.onBatchScanResults(results)
            connectedDevices.putAll(discoveredDevices.filter { it.value.connection.isConnected });
            var updated = false
            val now = System.currentTimeMillis()
            results.forEach { result ->
                val existing = discoveredDevices[result.device.address]
                // update is called before the OR, so it runs for every result even after updated
                // is already true.
                if (existing != null) updated = existing.update(result) || updated
                else {
                    val deviceName = result.scanRecord?.deviceName ?: result.device.name ?: "Unnamed"
                    discoveredDevices[result.device.address] =
                        DeviceInfo(BluetoothConnection(result.device).apply {
                            setConnectionStateCallback {
                                connectionStateChangedListener.onConnectionStateChanged(device.address, it)
                                if (!it) connectedDevices.remove(device.address)
                            }
                            setListener(characteristicValueChangedListener)
                        }, deviceName, now, result.rssi, result.scanRecord?.serviceData, result.scanRecord?.manufacturerSpecificData)
                    updated = true
                }
            }
            // Pruning runs once after the whole batch, against the single timestamp taken before
            // the loop.
            val iterator = discoveredDevices.iterator()
            while (iterator.hasNext()) {
                val device = iterator.next()
                if (abs(now - device.value.lastSeen) > scanWindowMs) {
                    iterator.remove()
                    updated = true
                }
            }
            if (updated) scanListener?.onDevicesUpdated(discoveredDevices.values.toList())
        }

        /**
         * Clears scanning and tells both the scan listener and the state callback that no scan is
         * running.
         */
        override fun onScanFailed(errorCode: Int) {
            super.onScanFailed(errorCode)
            scanning = false
            scanListener?.onScanError(BleOperationException("Scan bluetooth devices failed. Error code was $errorCode"))
            stateCallback?.invoke(false)
        }
    }

    /**
     * Lazy gives one instance, shared by startScan and stopScan, so stopScan matches the
     * registered callback.
     */
    private val scanCallback by lazy { ScanResultCallback() }

    override fun enable(consumer: (Result<Unit>) -> Unit) {
        // An already enabled adapter succeeds at once. An accepted enable request queues a waiter
        // for the STATE_ON broadcast, and a refused request or a missing adapter fails with
        // BluetoothNotSupportedException.
        if (adapter?.isEnabled == true) return consumer(Result.success(Unit))
        if (adapter?.enable() == true) {
            enableCallbacks += EnableWaiter(consumer)
        } else return consumer(Result.failure(BluetoothNotSupportedException()))
    }

    override fun disable() {
        // Does nothing without an adapter and throws when the platform refuses the request.
        adapter?.let { if (!it.disable()) throw BleOperationException("Error during disable bluetooth adapter.") }
    }

    private val stateFilter by lazy { IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED) }
    private val stateReceiver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) {
                if (adapter != null) {
                    // A missing extra counts as STATE_OFF, and turning-on or turning-off states
                    // are ignored. Every consumer hears the event, including those added by
                    // addStateListener.
                    when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF)) {
                        // The CopyOnWriteArrayList lets an EnableWaiter remove itself while this
                        // forEach is still iterating.
                        BluetoothAdapter.STATE_ON -> enableCallbacks.forEach { it.accept(true) }
                        BluetoothAdapter.STATE_OFF -> enableCallbacks.forEach { it.accept(false) }
                    }
                }
            }
        }
    }

    /**
     * Registration at construction is undone only by release.
     */
    init {
        appContext.registerReceiver(
            stateReceiver,
            stateFilter
        )
    }

    /** Unregisters the adapter state receiver that init registered; the owner calls it when it is done. */
    fun release() {
        appContext.unregisterReceiver(stateReceiver)
    }


    override fun setStateCallback(consumer: (Boolean) -> Unit) {
        stateCallback = consumer
    }

    override fun addStateListener(consumer: Consumer<Boolean>) {
        enableCallbacks += consumer
    }

    /**
     * An unknown or unconnected id does nothing. A returned device keeps its old lastSeen, so the
     * next scan callback may prune it if that is older than the window.
     */
    override fun disconnect(deviceId: String) {
        connectedDevices.remove(deviceId)?.let {
            it.connection.disconnect()
            discoveredDevices[deviceId] = it
        }
    }

    override fun getState(): BluetoothAdapterState {
        // With no adapter, it reports Bluetooth off and no scan running.
        return adapter?.let { BluetoothAdapterState(it.isEnabled, scanning) }
            ?: BluetoothAdapterState(false, false)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ): Boolean {
        // Returns false when no handler is set.
        return permissionHandler?.invoke(requestCode, permissions, grantResults) ?: false
    }

    /**
     * STATE_OFF events leave the waiter queued. The first STATE_ON completes the consumer with
     * success and removes the waiter, so it fires once.
     */
    private inner class EnableWaiter(
        private val consumer: (Result<Unit>) -> Unit,
    ) : Consumer<Boolean> {
        fun onEnabled(state: Boolean) {
            if (state) {
                consumer(Result.success(Unit))
                enableCallbacks -= this
            }
        }

        override fun accept(state: Boolean) {
            onEnabled(state)
        }
    }

    companion object
}
