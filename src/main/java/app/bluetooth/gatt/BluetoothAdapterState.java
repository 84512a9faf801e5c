/*
 * Two final flags, set once; BluetoothPlugin reads one from a fresh snapshot and takes the other
 * from the change it reports.
 */
package app.bluetooth.gatt;

/**
 * A snapshot of the adapter: whether it is on, and whether a scan runs.
 */
public final class BluetoothAdapterState {
    private final boolean available;
    private final boolean discovering;

    public BluetoothAdapterState(boolean available, boolean discovering) {
        this.available = available;
        this.discovering = discovering;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean isDiscovering() {
        return discovering;
    }
}
