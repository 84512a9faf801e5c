/*
 * Exercises the FFmpeg plugin through an in-process Flutter messenger under Robolectric. Each test
 * sends a method call with an argument list on the plugin's channel, waits for the reply, and then
 * reads what the plugin wrote under the ffmpeg-kit log tag. Replies are always expected to be
 * null, so results are checked only through that log text. setUp attaches a fresh plugin before
 * every test and writes a 500 ms, 440 Hz WAV into a temporary folder; tests reach that file
 * through wav.
 */
package app.ffmpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.Wav;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.InProcessMessenger;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FFmpegPluginTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final InProcessMessenger messenger = new InProcessMessenger();
    private String wav;

    @Before
    public void setUp() throws Exception {
        new FFmpegPlugin().onAttachedToEngine(
                new FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger));
        wav = Files.write(tmp.getRoot().toPath().resolve("tone.wav"), Wav.tone(440, 500)).toString();
    }

    /** Calls method, waits for the answer and checks that it is null; returns the log. */
    private String call(String method, Map<String, Object> args) throws InterruptedException {
        InProcessMessenger.Reply reply = messenger.call("com.spled.ffmpeg", method, args);
        // Polls up to 1000 rounds of 20 ms, about 20 s in all, and runs queued main-looper tasks
        // on each round, because the reply only arrives once those tasks run. A reply that never
        // arrives falls through to the assertion below and fails there.
        for (int i = 0; i < 1000 && !reply.answered; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals("null", reply.toString());
        // ShadowLog keeps every entry logged under the tag since the test began, so a later call's
        // log also holds the earlier calls' lines.
        return ShadowLog.getLogsForTag("ffmpeg-kit").stream().map(l -> l.msg).collect(Collectors.joining("\n"));
    }

    @Test
    public void ffmpegConvertsTheWav() throws Exception {
        String flac = new File(tmp.getRoot(), "tone.flac").getPath();
        // ffmpeg picks FLAC from the output extension, and -y lets it overwrite an existing output
        // file.
        call("ffmpegSessionExecute", Map.of("arguments", List.of("-y", "-i", wav, flac)));
        // csv=p=0 prints bare comma-separated fields, so the 0.5 s FLAC stream shows up as
        // flac,audio,0.500000.
        String log = call("ffprobeSessionExecute", Map.of("arguments",
                List.of("-v", "error", "-show_entries", "stream=codec_name,codec_type,duration", "-of", "csv=p=0", flac)));
        assertTrue(log, log.contains("flac,audio,0.500000"));
    }

    @Test
    public void ffprobeLogsTheStreams() throws Exception {
        String log = call("ffprobeSessionExecute", Map.of("arguments", List.of(wav)));
        assertTrue(log, log.contains("Audio: pcm_s16le") && log.contains("44100 Hz"));
    }

    @Test
    public void mediaInformationLogsTheFormatOrTheError() throws Exception {
        String log = call("mediaInformationSessionExecute", Map.of("arguments", List.of(wav), "waitTimeout", 10000));
        assertTrue(log, log.contains("\"format_name\": \"wav\""));
        // A missing input still gets a null reply; the failure appears only as text in the log.
        log = call("mediaInformationSessionExecute", Map.of("arguments", List.of(wav + ".missing"), "waitTimeout", 10000));
        assertTrue(log, log.contains("missing: No such file or directory"));
    }
}
