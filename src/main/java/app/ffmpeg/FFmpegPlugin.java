/*
 * Maps three method names to three session kinds and runs each on a worker. onMethodCall builds
 * the task, the cached pool runs it, and the task answers through sendResult, which moves the
 * answer to the main looper. The plugin keeps only the channel, the pool and the handler, none of
 * them per call.
 */
package app.ffmpeg;

import android.os.Handler;
import android.os.Looper;

import app.ffmpeg.task.ResultCallback;
import app.ffmpeg.task.SessionCloseTask;
import app.ffmpeg.task.SessionCommandTask;
import app.ffmpeg.task.SessionRunTask;

import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.FFprobeSession;
import com.arthenica.ffmpegkit.MediaInformationSession;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Bridges the "com.spled.ffmpeg" method channel to FFmpegKit. Each call makes its session from
 * the "arguments" list and runs it on a worker thread; the answer, null once the session has run,
 * is given on the main looper.
 */
public final class FFmpegPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ResultCallback {
    /** The wait for media information when Dart gives no "waitTimeout", in milliseconds. */
    private static final int DEFAULT_WAIT_TIMEOUT = 5000;
    /**
     * A cached pool starts a new thread when none is idle, so a long session never delays the
     * start of another.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MethodChannel channel;

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), "com.spled.ffmpeg");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        List<String> arguments = call.argument("arguments");
        // Null when Dart leaves it out; only the media information session uses it.
        Integer waitTimeout = call.argument("waitTimeout");
        // Sessions are built only for a matching method name; mediaInformationSessionExecute
        // without waitTimeout gets 5000 ms.
        Runnable task = switch (call.method) {
            case "ffmpegSessionExecute" -> new SessionRunTask(new FFmpegSession(arguments), this, result);
            case "ffprobeSessionExecute" -> new SessionCloseTask(new FFprobeSession(arguments), this, result);
            case "mediaInformationSessionExecute" -> new SessionCommandTask(
                    new MediaInformationSession(arguments),
                    waitTimeout != null ? waitTimeout : DEFAULT_WAIT_TIMEOUT, this, result);
            default -> null;
        };
        // An unknown method is answered at once, on the calling thread, without reaching the pool.
        if (task == null) result.notImplemented();
        else executor.submit(task);
    }

    @Override
    public void sendResult(MethodChannel.Result result, Object value) {
        // Called from a worker, so success is posted rather than called directly.
        handler.post(() -> result.success(value));
    }
}
