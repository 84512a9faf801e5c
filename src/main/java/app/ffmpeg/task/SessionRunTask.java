package app.ffmpeg.task;

import io.flutter.plugin.common.MethodChannel;
import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.arthenica.ffmpegkit.h_2;

/**
 * Calls FFmpegKitConfig.r with the session. A null result is sent through the callback only after
 * that call returns.
 */
public class SessionRunTask implements Runnable {
    private final h_2 session;
    private final ResultCallback callback;
    private final MethodChannel.Result completer;

    public SessionRunTask(h_2 session, ResultCallback callback, MethodChannel.Result completer) {
        this.session = session;
        this.callback = callback;
        this.completer = completer;
    }

    @Override
    public void run() {
        FFmpegKitConfig.r(session);
        callback.sendResult(completer, null);
    }
}
