package app.ffmpeg.task;

import io.flutter.plugin.common.MethodChannel;
import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.arthenica.ffmpegkit.s_2;

/**
 * Passes the session and the stored int to FFmpegKitConfig.D. If that call returns, a null result
 * is then reported through the callback.
 */
public class SessionCommandTask implements Runnable {
    private final s_2 session;
    private final ResultCallback callback;
    private final MethodChannel.Result completer;
    private final int value;

    public SessionCommandTask(s_2 session, int value, ResultCallback callback, MethodChannel.Result completer) {
        this.session = session;
        this.value = value;
        this.callback = callback;
        this.completer = completer;
    }

    @Override
    public void run() {
        FFmpegKitConfig.D(session, value);
        callback.sendResult(completer, null);
    }
}
