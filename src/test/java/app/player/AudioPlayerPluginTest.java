/*
 * Drives the audio player plugin over the com.spled.audio_player channel and checks both direct
 * replies and each player's event stream. create() stores the returned player id in id and starts
 * listening on that player's event channel. Every later call() sends id along, so create must run
 * before any helper that relies on id or ev. Sources are WAV tones written to temporary files, a
 * zip registered as an asset path, or a local HTTP server. Time moves only by idling the main
 * looper, so positions and completion follow that simulated clock.
 */
package app.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import app.Wav;
import com.sun.net.httpserver.HttpServer;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.InProcessMessenger;
import io.flutter.plugin.common.InProcessMessenger.Reply;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.zip.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerPluginTest {
    static final String CH = "com.spled.audio_player";
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    final InProcessMessenger m = new InProcessMessenger();
    int id;
    List<Reply> ev;

    @Before
    public void attach() {
        new AudioPlayerPlugin().onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), m));
    }

    /**
     * id starts at 0 before any create. kv alternates keys and values, so an odd-length kv throws
     * ArrayIndexOutOfBoundsException, and an explicit "id" key overrides the stored one.
     */
    Reply call(String method, Object... kv) {
        Map<String, Object> a = new HashMap<>(Map.of("id", id));
        for (int i = 0; i < kv.length; i += 2) a.put((String) kv[i], kv[i + 1]);
        return m.call(CH, method, a);
    }

    Object ok(String method, Object... kv) {
        Reply r = call(method, kv);
        // Passes only an answered success, meaning no error code and not a not-implemented reply;
        // on failure the reply's text becomes the assertion message.
        assertTrue(r.toString(), r.answered && r.code == null && !r.notImplemented);
        return r.value;
    }

    int create(Object... kv) {
        id = (Integer) ok("create", kv);
        // ev is replaced here, so log() and spectra() no longer see an earlier player's events.
        // That is why the first test's second log shows only the new player's events.
        ev = m.listen(CH + "/event_channel_" + id);
        return id;
    }

    String file(double hz, int ms) throws IOException {
        return Files.write(tmp.newFile().toPath(), Wav.tone(hz, ms)).toString();
    }

    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** The events but spectra: errors as errorCODE, states by name, prepared:duration. */
    String log() {
        StringBuilder s = new StringBuilder();
        for (Reply r : ev) {
            // An error reply turns into "error" plus its code, so code 1005 gives error1005; any
            // other reply's value is taken as an event map.
            Map<?, ?> e = r.code != null ? Map.of("event", "error" + r.code) : (Map<?, ?>) r.value;
            if (!e.get("event").equals("spectrumCaptured"))
                s.append(' ').append(e.containsKey("state") ? e.get("state") : e.containsKey("duration") ? "prepared:" + e.get("duration") : e.get("event"));
        }
        return s.toString().trim();
    }

    List<byte[]> spectra() {
        List<byte[]> out = new ArrayList<>();
        // Keeps only events whose spectrum entry is a byte array. Error replies and events without
        // that entry are skipped.
        for (Reply r : ev) if (r.value instanceof Map<?, ?> e && e.get("spectrum") instanceof byte[] b) out.add(b);
        return out;
    }

    @Test
    public void createGivesNewIdsAndPreparesAFile() throws Exception {
        int first = create();
        assertEquals("", log());
        assertNotEquals(first, create("src", file(0, 1000), "type", "file"));
        assertEquals("initialized prepared prepared:1000", log());
    }

    @Test
    public void setSrcReadsFileAssetAndNetworkSources() throws Exception {
        create();
        ok("setSrc", "src", file(0, 100), "type", "file");
        // Robolectric 4.18.1 ignores android_merged_assets: the asset goes in as an asset-only apk.
        Path apk = tmp.newFile().toPath();
        try (ZipOutputStream z = new ZipOutputStream(Files.newOutputStream(apk))) {
            z.putNextEntry(new ZipEntry("assets/flutter_assets/a.wav"));
            z.write(Wav.tone(0, 200));
        }
        ReflectionHelpers.callInstanceMethod(RuntimeEnvironment.getApplication().getAssets(), "addAssetPath", ClassParameter.from(String.class, apk.toString()));
        ok("setSrc", "src", "a.wav", "type", "asset");
        byte[] wav = Wav.tone(0, 300);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            x.sendResponseHeaders(200, wav.length);
            x.getResponseBody().write(wav);
            x.close();
        });
        server.start();
        try {
            ok("setSrc", "src", "http://127.0.0.1:" + server.getAddress().getPort() + "/n.wav", "type", "network");
        } finally {
            server.stop(0);
        }
        assertEquals("initialized prepared prepared:100 initialized prepared prepared:200 initialized prepared prepared:300", log());
    }

    @Test
    public void playPauseStopAndPlayToTheEnd() throws Exception {
        create();
        // Playing before any source is set is refused with code 1003.
        assertEquals("1003", call("play").code);
        ok("setSrc", "src", file(0, 200), "type", "file");
        for (String method : List.of("play", "pause", "play", "stop", "play")) ok(method);
        idle(300);
        // stop is followed by a fresh prepare, and the last play starts from that prepared source.
        // Idling 300 ms runs past the 200 ms tone and reaches completed.
        assertEquals("initialized prepared prepared:200 started paused started stopped prepared prepared:200 started completed", log());
    }

    @Test
    public void positionAdvancesWhilePlayingAndFollowsSeekTo() throws Exception {
        create("src", file(0, 1000), "type", "file");
        ok("play");
        idle(500);
        // Position is in milliseconds and tracks the looper clock exactly: 500 ms of idling gives
        // 500.
        assertEquals(500, ok("position"));
        assertNull(ok("seekTo", "position", 200));
        assertEquals(200, ok("position"));
        idle(100);
        // After seeking to 200, a further 100 ms of idling gives 300.
        assertEquals(300, ok("position"));
    }

    @Test
    public void loopingPlaysOnPastTheEnd() throws Exception {
        create("src", file(0, 200), "type", "file");
        assertEquals(false, ok("isLooping"));
        ok("setLooping", "enabled", true);
        assertEquals(true, ok("isLooping"));
        ok("play");
        idle(500);
        assertEquals("initialized prepared prepared:200 started", log());
        // Looping wraps 500 ms of play over a 200 ms tone, 500 mod 200 = 100, and no completed
        // event is sent.
        assertEquals(100, ok("position"));
    }

    @Test
    public void spectrumEventsHoldTheToneUntilCaptureIsOff() throws Exception {
        create("src", file(5000, 1000), "type", "file");
        ok("setCaptureSpectrumEnabled", "enabled", true);
        ok("play");
        idle(300);
        List<byte[]> s = spectra();
        // Over 300 ms of idling, capture may send at most four spectrum events.
        assertTrue("one event per 100 ms: " + s.size(), s.size() <= 4);
        byte[] last = s.get(s.size() - 1);
        int top = 0;
        // Picks the loudest of the first 16 bins, comparing bytes as unsigned 0..255, and the
        // first maximum wins on a tie; 5000 / 22050 * 16 ≈ 3.63, which truncates to bin 3.
        for (int i = 1; i < 16; i++) if ((last[i] & 255) > (last[top] & 255)) top = i;
        assertEquals(3, top); // 5000 Hz / 22050 Hz * 16
        ok("setCaptureSpectrumEnabled", "enabled", false);
        // n is counted only after capture is turned off, so a further 300 ms of idling must add no
        // events.
        int n = spectra().size();
        idle(300);
        assertEquals(n, spectra().size());
    }

    @Test
    public void disposeStopsThePlayerAndForgetsItsId() throws Exception {
        create("src", file(0, 200), "type", "file");
        ok("play");
        assertNull(ok("dispose"));
        // Idling past the tone's 200 ms end shows that the disposed player sends no completed
        // event.
        idle(300);
        // A disposed player's id counts as unknown and gets code 1001.
        assertEquals("1001", call("play").code);
        assertEquals("initialized prepared prepared:200 started destroyed", log());
    }

    @Test
    public void queryLocalAudioFilesNeedsPermissionAndListsTheRows() {
        // A fake provider for the media authority returns one fixed row for any query.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
                MatrixCursor c = new MatrixCursor(new String[] {"_id", "title", "artist", "duration"});
                c.addRow(new Object[] {7L, "Song", "Band", 120000L});
                return c;
            }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        String permission = "android.permission.READ_MEDIA_AUDIO";
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permission);
        // Without READ_MEDIA_AUDIO the query fails with code 1004.
        assertEquals("1004", call("queryLocalAudioFiles").code);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        assertEquals(List.of(Map.of("title", "Song", "artist", "Band", "duration", "120000",
                "uri", "content://media/external/audio/media/7")), ok("queryLocalAudioFiles"));
    }

    @Test
    public void unreadableSourceAndBadCallsGiveErrors() {
        create("src", tmp.getRoot() + "/none.wav", "type", "file");
        // An unreadable file still lets create succeed, but it sends error event 1005 and then
        // state idle.
        assertEquals("initialized error1005 idle", log());
        // A call with no id, or with a source type of video, gets code 1016, both from setSrc and
        // from create.
        assertEquals("1016", m.call(CH, "play", Map.of()).code);
        assertEquals("1016", call("setSrc", "src", "x", "type", "video").code);
        assertEquals("1016", call("create", "src", "x", "type", "video").code);
    }
}
