// Stand-in for FFmpegKit's FFmpegKitConfig, which no registry here serves: only the calls the
// session tasks make. Each runs Debian's ffmpeg or ffprobe with the session's arguments, waits for
// it, keeps its return code and output (stderr merged) in the session and logs that output to
// logcat, as FFmpegKit does.
package com.arthenica.ffmpegkit;

import android.util.Log;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

public final class FFmpegKitConfig {
    public static final String TAG = "ffmpeg-kit";

    private FFmpegKitConfig() {}

    /** Runs ffmpeg. */
    public static void ffmpegExecute(FFmpegSession session) {
        // This starts a separate ffmpeg process that ProcessBuilder looks up on PATH, while
        // FFmpegKit runs its bundled native library inside the app process.
        run(session, List.of("ffmpeg", "-nostdin"), Long.MAX_VALUE);
    }

    /** Runs ffprobe. */
    public static void ffprobeExecute(FFprobeSession session) {
        run(session, List.of("ffprobe"), Long.MAX_VALUE);
    }

    /** Runs ffprobe for the format and streams as JSON, killing it after waitTimeoutMs (if > 0). */
    public static void getMediaInformationExecute(MediaInformationSession session, int waitTimeoutMs) {
        // This puts its own ffprobe options ahead of the session's arguments and keeps only the
        // raw JSON text, while FFmpegKit runs the session's arguments as given and parses the
        // result into MediaInformation.
        run(session, List.of("ffprobe", "-v", "error", "-hide_banner", "-print_format", "json",
                "-show_format", "-show_streams"), waitTimeoutMs > 0 ? waitTimeoutMs : Long.MAX_VALUE);
    }

    private static void run(AbstractSession session, List<String> head, long timeoutMs) {
        List<String> command = new ArrayList<>(head);
        command.addAll(session.arguments);
        Process process = null;
        try {
            Process p = process = new ProcessBuilder(command).redirectErrorStream(true).start();
            p.getOutputStream().close();
            CompletableFuture<byte[]> output = CompletableFuture.supplyAsync(() -> {
                try {
                    return p.getInputStream().readAllBytes();
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
            boolean done = p.waitFor(timeoutMs, TimeUnit.MILLISECONDS);
            if (!done) p.destroyForcibly().waitFor();
            session.output = new String(output.join()) + (done ? "" : "Timed out after " + timeoutMs + " ms\n");
            session.returnCode = done ? p.exitValue() : null;
        } catch (IOException e) {
            session.output = e.toString();
        } catch (InterruptedException e) {
            process.destroyForcibly();
            session.output = e.toString();
            Thread.currentThread().interrupt();
        }
        Integer rc = session.returnCode;
        Log.println(rc != null && rc == 0 ? Log.INFO : Log.ERROR, TAG, session.output);
    }
}
