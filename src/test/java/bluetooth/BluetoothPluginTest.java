/*
 * Tests the Bluetooth plugin on the com.spled.bluetooth channel against Robolectric's shadow
 * adapter, scanner and GATT objects. Before each test the connect and scan permissions are granted
 * and the adapter is enabled, then the plugin is attached. Events the plugin pushes to Dart are
 * read back, by method name, from the messenger's record of its invocations. Scans are faked by
 * feeding ScanResults to the plugin's registered scan callback, and connections by driving the
 * shadow GATT's callback. Because of this, discovery must be running before advertise() or
 * connected() is used.
 */
package bluetooth;

import static android.bluetooth.BluetoothGattCharacteristic.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.*;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.InProcessMessenger;
import io.flutter.plugin.common.InProcessMessenger.Reply;
import io.flutter.plugin.common.MethodCall;
import java.util.*;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BluetoothPluginTest {
    static final String CH = "com.spled.bluetooth", A = "00:11:22:33:44:55", B = "66:77:88:99:AA:BB";
    static final String SVC = "0000180d-0000-1000-8000-00805f9b34fb", CHR = "00002a37-0000-1000-8000-00805f9b34fb";
    /**
     * 00002902 is the Client Characteristic Configuration descriptor; the plugin writes it when it
     * turns notify or indicate on.
     */
    static final String IND = "00002a38-0000-1000-8000-00805f9b34fb", CCCD = "00002902-0000-1000-8000-00805f9b34fb";
    final Application app = RuntimeEnvironment.getApplication();
    final InProcessMessenger dart = new InProcessMessenger();
    BluetoothAdapter adapter;
    /**
     * connected() sets this to the fake service's characteristic, so tests may only read it after
     * that call.
     */
    BluetoothGattCharacteristic chr;

    @Before
    public void attach() {
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
        adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        new BluetoothPlugin().onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(app, dart));
    }

    Reply call(String method, Object... kv) {
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) args.put((String) kv[i], kv[i + 1]);
        Reply reply = dart.call(CH, method, args);
        // Idles once after sending. A reply that waits on a Bluetooth callback stays unanswered
        // until a test fires that callback and idles again.
        ShadowLooper.idleMainLooper();
        return reply;
    }

    void ok(Object value, Reply reply) {
        assertTrue(reply.toString(), reply.answered && reply.code == null);
        assertEquals(value, reply.value);
    }

    void error(String code, Reply reply) {
        assertEquals(reply.toString(), code, reply.code);
    }

    List<Object> sent(String method) {
        List<Object> args = new ArrayList<>();
        // Collects, in order, the arguments of every call the plugin made toward Dart on the
        // channel, filtered by method name.
        for (MethodCall c : dart.invoked(CH)) if (c.method.equals(method)) args.add(c.arguments);
        return args;
    }

    Object last(String method) {
        List<Object> args = sent(method);
        // Gives null when the method was never sent.
        return args.isEmpty() ? null : args.get(args.size() - 1);
    }

    ScanCallback scan() {
        // Takes the first registered scan callback, so discovery must already be running or next()
        // throws NoSuchElementException.
        return shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
    }

    BluetoothDevice advertise(String address, int rssi) {
        return advertise(address, rssi, false);
    }

    /** batch: the result comes as a scan with a report delay hands it on. */
    BluetoothDevice advertise(String address, int rssi, boolean batch) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        // The name is "dev" plus the address's first character, as info() expects: A gives dev0
        // and B gives dev6.
        shadowOf(device).setName("dev" + address.charAt(0));
        // With no scan record, info() expects empty serviceData and manufacturerData maps.
        ScanResult result = new ScanResult(device, null, rssi, 0);
        if (batch) scan().onBatchScanResults(List.of(result));
        else scan().onScanResult(1, result);
        ShadowLooper.idleMainLooper();
        return device;
    }

    Map<String, Object> info(String address, int rssi) {
        return Map.of("deviceId", address, "name", "dev" + address.charAt(0), "RSSI", rssi, "serviceData", Map.of(), "manufacturerData", Map.of());
    }

    /** A discovered, connected peripheral offering one service with one notifiable, writable characteristic. */
    BluetoothGatt connected(String address) {
        return connected(address, false);
    }

    BluetoothGatt connected(String address, boolean batch) {
        // Starts discovery only while no device-found event has been sent, so a later call in the
        // same test reuses the running scan.
        if (sent("onBluetoothDeviceFound").isEmpty()) ok(null, call("startBluetoothDevicesDiscovery"));
        BluetoothDevice device = advertise(address, -60, batch);
        Reply reply = call("createBleConnection", "deviceId", address);
        // The connect reply waits until the connection callback fires.
        assertFalse(reply.answered);
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        shadowOf(gatt).notifyConnection(address);
        ShadowLooper.idleMainLooper();
        ok(null, reply);
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(SVC), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // The characteristic offers write, write-without-response and notify, and carries a CCCD
        // so that notify can be enabled by writing to it.
        chr = new BluetoothGattCharacteristic(UUID.fromString(CHR), PROPERTY_WRITE | PROPERTY_WRITE_NO_RESPONSE | PROPERTY_NOTIFY, PERMISSION_WRITE);
        chr.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(CCCD), 0));
        service.addCharacteristic(chr);
        // The service is only discoverable here, which is why tests call getBleDeviceServices
        // before they use chr.
        shadowOf(gatt).addDiscoverableService(service);
        // Without this the shadow refuses notification, which gattErrorsAndClosedConnection relies
        // on for code 10007.
        shadowOf(gatt).allowCharacteristicNotification(chr);
        return gatt;
    }

    @Test
    public void adapterOpensClosesAndReportsState() {
        ok(null, call("openBluetoothAdapter"));
        ok(Map.of("available", true, "discovering", false), call("getBluetoothAdapterState"));
        ok(null, call("closeBluetoothAdapter"));
        ok(Map.of("available", false, "discovering", false), call("getBluetoothAdapterState"));
        // Reopening after a close is not answered until a STATE_ON broadcast arrives.
        Reply open = call("openBluetoothAdapter");
        assertFalse(open.answered);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        ShadowLooper.idleMainLooper();
        ok(null, open);
        assertEquals(Map.of("available", true, "discovering", false), last("onBluetoothAdapterStateChange"));
    }

    @Test
    public void discoveryFindsListsAndStops() {
        ok(null, call("startBluetoothDevicesDiscovery"));
        // Starting discovery reports discovering true straight away.
        assertEquals(Map.of("available", true, "discovering", true), last("onBluetoothAdapterStateChange"));
        advertise(A, -60);
        advertise(B, -70);
        List<Object> both = List.of(info(A, -60), info(B, -70));
        // Each found event carries every device found so far, here A then B.
        assertEquals(Map.of("devices", both), last("onBluetoothDeviceFound"));
        ok(both, call("getBluetoothDevices"));
        ok(null, call("stopBluetoothDevicesDiscovery"));
        // Stopping sends exactly one discovery-stopped event.
        assertEquals(1, sent("onBluetoothDiscoveryStopped").size());
        assertEquals(Map.of("available", true, "discovering", false), last("onBluetoothAdapterStateChange"));
    }

    @Test
    public void connectionOpensFailsAndCloses() {
        BluetoothGatt gatt = connected(A);
        assertEquals(Map.of("deviceId", A, "connected", true), last("onBLEConnectionStateChange"));
        BluetoothDevice other = advertise(B, -70);
        Reply failed = call("createBleConnection", "deviceId", B);
        BluetoothGatt otherGatt = shadowOf(other).getBluetoothGatts().get(0);
        // A disconnected state with status 133 while a connect is pending fails that connect with
        // 10003.
        shadowOf(otherGatt).getGattCallback().onConnectionStateChange(otherGatt, 133, BluetoothProfile.STATE_DISCONNECTED);
        ShadowLooper.idleMainLooper();
        error("10003", failed);
        ok(null, call("closeBleConnection", "deviceId", A));
        assertEquals(Map.of("deviceId", A, "connected", false), last("onBLEConnectionStateChange"));
        // Closing sends connected false and closes the GATT.
        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test
    public void servicesAndCharacteristics() {
        connected(A);
        ok(List.of(Map.of("uuid", SVC, "isPrimary", true)), call("getBleDeviceServices", "deviceId", A));
        // Each PROPERTY_ flag maps to a boolean: write, writeNoResponse and notify are true, while
        // read and indicate are false.
        Map<String, Object> props = Map.of("read", false, "write", true, "notify", true, "indicate", false, "writeNoResponse", true);
        ok(List.of(Map.of("uuid", CHR, "properties", props)), call("getBleDeviceCharacteristics", "deviceId", A, "serviceUuid", SVC));
    }

    @Test
    public void notifiedValueReachesDart() {
        BluetoothGatt gatt = connected(A);
        call("getBleDeviceServices", "deviceId", A);
        ok(null, call("notifyBleCharacteristicValueChange", "deviceId", A, "serviceUuid", SVC, "characteristicUuid", CHR, "enabled", true));
        // Enabling notify writes ENABLE_NOTIFICATION_VALUE into the CCCD.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, chr.getDescriptor(UUID.fromString(CCCD)).getValue());
        byte[] value = {1, 2, 3};
        chr.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, chr, value);
        ShadowLooper.idleMainLooper();
        Map<?, ?> event = (Map<?, ?>) last("onBLECharacteristicValueChange");
        // The event uses the keys serviceId and characteristicId, not the serviceUuid and
        // characteristicUuid keys used in calls.
        assertEquals(List.of(A, SVC, CHR), List.of(event.get("deviceId"), event.get("serviceId"), event.get("characteristicId")));
        assertArrayEquals(value, (byte[]) event.get("value"));
        ok(null, call("notifyBleCharacteristicValueChange", "deviceId", A, "serviceUuid", SVC, "characteristicUuid", CHR, "enabled", false));
        // An indicate-only characteristic added to the already discovered service is still found,
        // and its CCCD gets ENABLE_INDICATION_VALUE.
        BluetoothGattCharacteristic indicating = new BluetoothGattCharacteristic(UUID.fromString(IND), PROPERTY_INDICATE, 0);
        indicating.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(CCCD), 0));
        gatt.getService(UUID.fromString(SVC)).addCharacteristic(indicating);
        shadowOf(gatt).allowCharacteristicNotification(indicating);
        ok(null, call("notifyBleCharacteristicValueChange", "deviceId", A, "serviceUuid", SVC, "characteristicUuid", IND, "enabled", true));
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE, indicating.getDescriptor(UUID.fromString(CCCD)).getValue());
    }

    @Test
    public void batchFoundDeviceNotifiesAndIsDroppedOnDisconnect() {
        // The device arrives through a batch scan result and must still connect and deliver
        // notifications.
        BluetoothGatt gatt = connected(A, true);
        call("getBleDeviceServices", "deviceId", A);
        ok(null, call("notifyBleCharacteristicValueChange", "deviceId", A, "serviceUuid", SVC, "characteristicUuid", CHR, "enabled", true));
        byte[] value = {4};
        chr.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, chr, value);
        ShadowLooper.idleMainLooper();
        assertArrayEquals(value, (byte[]) ((Map<?, ?>) last("onBLECharacteristicValueChange")).get("value"));
        // A remote disconnect sends connected false and drops the device, so a later call treats
        // it as unknown and gets 10002.
        shadowOf(gatt).notifyDisconnection(A);
        ShadowLooper.idleMainLooper();
        assertEquals(Map.of("deviceId", A, "connected", false), last("onBLEConnectionStateChange"));
        error("10002", call("getBleDeviceServices", "deviceId", A));
    }

    @Test
    public void writeWithAndWithoutWaiting() {
        BluetoothGatt gatt = connected(A);
        call("getBleDeviceServices", "deviceId", A);
        // Without forceWaitResponse the reply is true, and the bytes still reach the GATT.
        ok(true, call("writeBleCharacteristicValue", "deviceId", A, "serviceUuid", SVC, "characteristicUuid", CHR, "value", new byte[]{7}));
        assertArrayEquals(new byte[]{7}, shadowOf(gatt).getLatestWrittenBytes());
        ok(true, call("writeBleCharacteristicValue", "deviceId", A, "serviceUuid", SVC, "characteristicUuid", CHR, "value", new byte[]{8}, "forceWaitResponse", true));
        assertArrayEquals(new byte[]{8}, shadowOf(gatt).getLatestWrittenBytes());
    }

    @Test
    public void mtuAndRssi() {
        BluetoothGatt gatt = connected(A);
        // A request for an MTU of 185 is answered with value 185.
        ok(Map.of("value", 185), call("requestMtu", "deviceId", A, "value", 185));
        shadowOf(gatt).setRssi(-42);
        // The RSSI read from the GATT comes back under the key rssi.
        ok(Map.of("rssi", -42), call("getBluetoothDeviceRssi", "deviceId", A));
    }

    @Test
    public void missingUnknownAndUnconnectedDevices() {
        // A call with no deviceId gives 10013, an address never scanned gives 10002, and a scanned
        // device that is not connected gives 10006.
        error("10013", call("getBleDeviceServices"));
        error("10002", call("createBleConnection", "deviceId", A));
        call("startBluetoothDevicesDiscovery");
        advertise(A, -60);
        error("10006", call("getBleDeviceServices", "deviceId", A));
    }
    @Test
    public void discoveryRules() throws InterruptedException {
        // With aliveTime 1000, a repeat advertisement at the same RSSI sends no new found event,
        // but a changed RSSI sends one carrying the new value.
        call("startBluetoothDevicesDiscovery", "aliveTime", 1000);
        advertise(A, -60);
        advertise(A, -60);
        assertEquals(1, sent("onBluetoothDeviceFound").size());
        advertise(A, -50);
        assertEquals(Map.of("devices", List.of(info(A, -50))), last("onBluetoothDeviceFound"));
        // aliveTime 1 followed by a real 20 ms sleep leaves A older than the limit, so the found
        // event lists only B. The wait is real time, not looper time.
        call("startBluetoothDevicesDiscovery", "aliveTime", 1);
        Thread.sleep(20);
        advertise(B, -70);
        assertEquals(Map.of("devices", List.of(info(B, -70))), last("onBluetoothDeviceFound"));
        // clearPreDiscoveredDevices empties the device list.
        call("startBluetoothDevicesDiscovery", "clearPreDiscoveredDevices", true);
        ok(List.of(), call("getBluetoothDevices"));
        // A scan failure sends code 10008 in a discovery error event and reports discovering
        // false.
        scan().onScanFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
        ShadowLooper.idleMainLooper();
        assertEquals("10008", ((Map<?, ?>) last("onBluetoothDiscoveryError")).get("code"));
        assertEquals(Map.of("available", true, "discovering", false), last("onBluetoothAdapterStateChange"));
    }

    @Test
    public void adapterOffAndUnknownMethod() {
        shadowOf(adapter).setEnabled(false);
        // With the adapter disabled, discovery and connect both give 10001.
        error("10001", call("startBluetoothDevicesDiscovery"));
        error("10001", call("createBleConnection", "deviceId", A));
        // A method the plugin doesn't handle is answered as not implemented.
        assertTrue(call("readBleCharacteristicValue").notImplemented);
    }

    @Test
    public void gattErrorsAndClosedConnection() {
        BluetoothGatt gatt = connected(A);
        call("getBleDeviceServices", "deviceId", A);
        // CHR used as a service UUID matches no service, giving 10004; SVC used as a
        // characteristic UUID matches no characteristic, giving 10005.
        error("10004", call("getBleDeviceCharacteristics", "deviceId", A, "serviceUuid", CHR));
        error("10005", call("writeBleCharacteristicValue", "deviceId", A, "serviceUuid", SVC, "characteristicUuid", SVC, "value", new byte[]{1}));
        shadowOf(gatt).disallowCharacteristicNotification(chr);
        error("10007", call("notifyBleCharacteristicValueChange", "deviceId", A, "serviceUuid", SVC, "characteristicUuid", CHR, "enabled", true));
        // A write the stack refuses fails at once; the next write still gets its own answer.
        shadowOf(gatt).setWriteCharacteristicResult(BluetoothGatt.GATT_FAILURE);
        ok(false, call("writeBleCharacteristicValue", "deviceId", A, "serviceUuid", SVC, "characteristicUuid", CHR, "value", new byte[]{1}, "forceWaitResponse", true));
        shadowOf(gatt).setWriteCharacteristicResult(BluetoothGatt.GATT_SUCCESS);
        BluetoothGattCallback callback = shadowOf(gatt).getGattCallback();
        // An empty callback stops the shadow from answering the write, so the reply stays pending.
        // Firing the saved plugin callback with GATT_FAILURE then answers false.
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {});
        Reply write = call("writeBleCharacteristicValue", "deviceId", A, "serviceUuid", SVC, "characteristicUuid", CHR, "value", new byte[]{1}, "forceWaitResponse", true);
        assertFalse(write.answered);
        callback.onCharacteristicWrite(gatt, chr, BluetoothGatt.GATT_FAILURE);
        ShadowLooper.idleMainLooper();
        ok(false, write);
        call("closeBleConnection", "deviceId", A);
        // After closing, the device stays in the discovered list with its last RSSI, and
        // requestMtu on it gives 10006.
        ok(List.of(info(A, -60)), call("getBluetoothDevices"));
        error("10006", call("requestMtu", "deviceId", A, "value", 185));
    }
}
