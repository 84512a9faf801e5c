/*
 * Tracks one discovered device: the connection it is reached through, plus the name, signal
 * strength and advertised data from its latest scan result. update folds each new ScanResult in
 * and reports whether anything Dart would see has changed, and toMap builds the map sent to Dart.
 * Service and manufacturer data stay in their Android forms and become plain maps only when
 * compared or sent.
 */
package app.bluetooth.gatt;

import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.ParcelUuid;
import android.util.SparseArray;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A discovered device: its connection and what it last advertised.
 */
public final class DeviceInfo {
    private final BluetoothConnection connection;
    private String name;
    /**
     * Milliseconds since the epoch, written by update and setLastSeen; toMap leaves it out.
     */
    private long lastSeen;
    private int rssi;
    private Map<ParcelUuid, byte[]> serviceData;
    private SparseArray<byte[]> manufacturerSpecificData;

    public DeviceInfo(BluetoothConnection connection, String name, long lastSeen, int rssi,
            Map<ParcelUuid, byte[]> serviceData, SparseArray<byte[]> manufacturerSpecificData) {
        this.connection = connection;
        this.name = name;
        this.lastSeen = lastSeen;
        this.rssi = rssi;
        this.serviceData = serviceData;
        this.manufacturerSpecificData = manufacturerSpecificData;
    }

    public BluetoothConnection getConnection() {
        return connection;
    }

    public long getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(long lastSeen) {
        this.lastSeen = lastSeen;
    }

    /**
     * Refreshes lastSeen, takes the new advertisement and tells whether RSSI, name or data changed.
     * The name is chosen as BleScanner chooses it for a new device.
     */
    public boolean update(ScanResult result) {
        // Stamped before anything is compared, so an unchanged result still refreshes it.
        lastSeen = System.currentTimeMillis();
        ScanRecord record = result.getScanRecord();
        // Advertised name first, then the device's own, then "Unnamed"; newName is never null, so
        // the equals below can't throw.
        String newName = record != null && record.getDeviceName() != null ? record.getDeviceName()
                : result.getDevice().getName() != null ? result.getDevice().getName() : "Unnamed";
        Map<ParcelUuid, byte[]> newServiceData = record != null ? record.getServiceData() : null;
        SparseArray<byte[]> newManufacturerData = record != null ? record.getManufacturerSpecificData() : null;
        // Example: RSSI -60 again with the same name and data gives false, while -58 gives true.
        // Arrays are compared by content, and a missing record equals empty data, since both
        // convert to empty maps.
        boolean changed = rssi != result.getRssi() || !newName.equals(name)
                || !sameBytes(serviceDataMap(serviceData), serviceDataMap(newServiceData))
                || !sameBytes(manufacturerDataMap(manufacturerSpecificData), manufacturerDataMap(newManufacturerData));
        // Stored whether or not anything changed.
        rssi = result.getRssi();
        name = newName;
        serviceData = newServiceData;
        manufacturerSpecificData = newManufacturerData;
        return changed;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("deviceId", connection.getDevice().getAddress());
        map.put("name", name);
        map.put("RSSI", rssi);
        map.put("serviceData", serviceDataMap(serviceData));
        map.put("manufacturerData", manufacturerDataMap(manufacturerSpecificData));
        return map;
    }

    /**
     * Key sets must match first; then each pair of arrays is compared by content, two nulls
     * counting as equal.
     */
    private static boolean sameBytes(Map<?, Object> old, Map<?, Object> now) {
        if (!old.keySet().equals(now.keySet())) return false;
        for (Map.Entry<?, Object> entry : old.entrySet()) {
            if (!Arrays.equals((byte[]) entry.getValue(), (byte[]) now.get(entry.getKey()))) return false;
        }
        return true;
    }

    /**
     * Keys become UUID strings; null data gives an empty map, never null.
     */
    private static Map<String, Object> serviceDataMap(Map<ParcelUuid, byte[]> data) {
        Map<String, Object> map = new LinkedHashMap<>();
        if (data != null) {
            for (Map.Entry<ParcelUuid, byte[]> entry : data.entrySet()) {
                map.put(entry.getKey().toString(), entry.getValue());
            }
        }
        return map;
    }

    /**
     * Entries follow SparseArray's index order, which is ascending key order.
     */
    private static Map<Integer, Object> manufacturerDataMap(SparseArray<byte[]> data) {
        Map<Integer, Object> map = new LinkedHashMap<>();
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                map.put(data.keyAt(i), data.valueAt(i));
            }
        }
        return map;
    }
}
