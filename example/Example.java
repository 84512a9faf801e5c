// Flutter's part for the three plugins, and no more: under Robolectric (the Android host) it
// attaches AudioPlayerPlugin, BluetoothPlugin and FFmpegPlugin to a binding on the in-process
// messenger, sends calls on their channels as Dart would, and prints every call, answer and event.
// Run: mvn -q -Pexample test -Daudio=/path/to/a.wav -Dffmpeg="-y -i /path/to/a.wav /tmp/a.flac"
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;

import app.ffmpeg.FFmpegPlugin;
import app.player.AudioPlayerPlugin;
import bluetooth.BluetoothPlugin;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.InProcessMessenger;
import io.flutter.plugin.common.MethodCall;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class Example {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Plays the Dart side of every channel: call sends a method call and returns its Reply, listen
     * gives a list that showEvents reads as it grows, and invoked lists what plugins sent towards
     * Dart.
     */
    private final InProcessMessenger dart = new InProcessMessenger();
    /**
     * All three plugins attach to this one binding, so they share the messenger and the
     * Robolectric application.
     */
    private final FlutterPlugin.FlutterPluginBinding binding = new FlutterPlugin.FlutterPluginBinding(app, dart);
    /**
     * Empty until audio starts listening, so without the audio property showEvents prints nothing.
     */
    private List<InProcessMessenger.Reply> events = List.of();
    /**
     * Index of the first event not yet printed; it only grows, so each event is printed once
     * however often showEvents runs.
     */
    private int eventsShown;

    @Test
    public void run() throws Exception {
        // Each media part runs only when its system property is set; bluetooth always runs, and
        // always last.
        String audio = System.getProperty("audio");
        if (audio != null) audio(audio);
        String ffmpeg = System.getProperty("ffmpeg");
        // Trimming first keeps a leading space from making an empty first argument; "-y -i a.wav
        // b.flac" becomes four arguments.
        if (ffmpeg != null) ffmpeg(ffmpeg.trim().split("\\s+"));
        bluetooth();
    }

    private void audio(String path) {
        new AudioPlayerPlugin().onAttachedToEngine(binding);
        String channel = "com.spled.audio_player";
        // The id from create names the event channel and goes with every later call on this
        // player.
        Object id = call(channel, "create", "src", path, "type", "file").value;
        // Listening before play means events raised from playback onward are collected.
        events = dart.listen(channel + "/event_channel_" + id);
        call(channel, "setCaptureSpectrumEnabled", "id", id, "enabled", true);
        call(channel, "play", "id", id);
        play(1000);
        call(channel, "seekTo", "id", id, "position", 500);
        call(channel, "position", "id", id);
        play(300);
        call(channel, "position", "id", id);
        call(channel, "pause", "id", id);
        call(channel, "stop", "id", id);
        call(channel, "dispose", "id", id);
        showEvents();
    }

    private void ffmpeg(String[] arguments) {
        new FFmpegPlugin().onAttachedToEngine(binding);
        call("com.spled.ffmpeg", "ffmpegSessionExecute", "arguments", List.of(arguments));
        ShadowLog.getLogsForTag("ffmpeg-kit").forEach(log -> System.out.println("  log: " + log.msg.trim()));
    }

    /** One peripheral through Robolectric's shadows: it advertises, accepts a connection, and has one service with one writable, notifying characteristic. */
    private void bluetooth() {
        // Permissions and an enabled adapter are set before the plugin attaches, so every call
        // below runs with both.
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        new BluetoothPlugin().onAttachedToEngine(binding);
        String channel = "com.spled.bluetooth", address = "00:11:22:33:44:55";
        String service = "0000180d-0000-1000-8000-00805f9b34fb", characteristic = "00002a37-0000-1000-8000-00805f9b34fb";
        call(channel, "openBluetoothAdapter");
        call(channel, "startBluetoothDevicesDiscovery");
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName("Heart rate monitor");
        // Hands one scan result straight to the callback the scanner registered, as if the device
        // advertised; without the earlier startBluetoothDevicesDiscovery there is none and next()
        // throws NoSuchElementException. With a null scan record, DeviceInfo.update falls back to
        // the name set above.
        shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next()
                .onScanResult(1, new ScanResult(device, null, -60, 0));
        call(channel, "getBluetoothDevices");
        // The reply is kept because its answer may only come after notifyConnection below; call
        // waits about 30 seconds at most and prints it as it stands.
        InProcessMessenger.Reply connect = call(channel, "createBleConnection", "deviceId", address);
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattService gattService = new BluetoothGattService(UUID.fromString(service), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic gattCharacteristic = new BluetoothGattCharacteristic(UUID.fromString(characteristic),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
        gattCharacteristic.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 0));
        gattService.addCharacteristic(gattCharacteristic);
        shadowOf(gatt).addDiscoverableService(gattService);
        shadowOf(gatt).allowCharacteristicNotification(gattCharacteristic);
        // Connection is notified only after the service is discoverable and notification is
        // allowed, so whatever the plugin does on connecting finds them.
        shadowOf(gatt).notifyConnection(address);
        idle();
        System.out.println("  createBleConnection answered: " + connect);
        call(channel, "getBleDeviceServices", "deviceId", address);
        call(channel, "getBleDeviceCharacteristics", "deviceId", address, "serviceUuid", service);
        call(channel, "notifyBleCharacteristicValueChange", "deviceId", address, "serviceUuid", service, "characteristicUuid", characteristic, "enabled", true);
        byte[] value = {72, 1};
        gattCharacteristic.setValue(value);
        // Fires the change as the peripheral would; the idle after it lets the plugin's posted
        // message to Dart go out.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, gattCharacteristic, value);
        idle();
        call(channel, "writeBleCharacteristicValue", "deviceId", address, "serviceUuid", service, "characteristicUuid", characteristic, "value", new byte[]{1});
        call(channel, "requestMtu", "deviceId", address, "value", 185);
        shadowOf(gatt).setRssi(-42);
        call(channel, "getBluetoothDeviceRssi", "deviceId", address);
        call(channel, "closeBleConnection", "deviceId", address);
        call(channel, "stopBluetoothDevicesDiscovery");
        call(channel, "closeBluetoothAdapter");
        // Every method the plugin invoked towards Dart on this channel, in the order sent.
        for (MethodCall sent : dart.invoked(channel)) System.out.println("  to Dart: " + sent.method + " " + show(sent.arguments));
    }

    /**
     * Arguments come as key, value pairs: an odd count throws ArrayIndexOutOfBoundsException and a
     * non-String key throws ClassCastException.
     */
    private InProcessMessenger.Reply call(String channel, String method, Object... keysAndValues) {
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        System.out.println(channel + " <- " + method + " " + show(arguments));
        InProcessMessenger.Reply reply = dart.call(channel, method, arguments);
        // Answers may come from a worker thread through the main looper.
        for (int i = 0; i < 600 && !reply.answered; i++) {
            idle();
            // Sleeping only while unanswered gives a worker thread time; 600 rounds of 50 ms bound
            // the wait at about 30 seconds.
            if (!reply.answered) sleep();
        }
        // One more idle runs work posted with or after the answer, such as events, before they are
        // printed.
        idle();
        // A value is shown only for a successful answer; an error or a missing answer prints the
        // whole Reply.
        System.out.println("  answer: " + (reply.answered && reply.code == null ? show(reply.value) : reply));
        showEvents();
        return reply;
    }

    /**
     * Moves the main looper's clock forward by ms, running every task due in that span, then
     * prints new events.
     */
    private void play(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
        showEvents();
    }

    private void showEvents() {
        for (; eventsShown < events.size(); eventsShown++) {
            InProcessMessenger.Reply event = events.get(eventsShown);
            System.out.println("  event: " + (event.code == null ? show(event.value) : event));
        }
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Renders values for printing: byte arrays as unsigned numbers, so {-1, 1} prints [255, 1],
     * maps and lists recursively, and anything else by String.valueOf, so null prints null.
     */
    private static String show(Object value) {
        if (value instanceof byte[] bytes) {
            int[] unsigned = new int[bytes.length];
            for (int i = 0; i < bytes.length; i++) unsigned[i] = bytes[i] & 255;
            return Arrays.toString(unsigned);
        }
        if (value instanceof Map<?, ?> map) {
            StringBuilder text = new StringBuilder("{");
            map.forEach((key, item) -> text.append(text.length() > 1 ? ", " : "").append(key).append(": ").append(show(item)));
            return text.append("}").toString();
        }
        if (value instanceof List<?> list) return list.stream().map(Example::show).toList().toString();
        return String.valueOf(value);
    }
}
