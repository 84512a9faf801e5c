package app.ffmpeg.task;

import io.flutter.plugin.common.MethodChannel;
import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.arthenica.ffmpegkit.k_2;

/**
 * Calls FFmpegKitConfig.s with the session. The completer gets a null result only once that call
 * has returned.
 */
public class SessionCloseTask implements Runnable {
    private final k_2 session;
    private final ResultCallback callback;
    private final MethodChannel.Result completer;

    public SessionCloseTask(k_2 session, ResultCallback callback, MethodChannel.Result completer) {
        this.session = session;
        this.callback = callback;
        this.completer = completer;
    }

    @Override
    public void run() {
        FFmpegKitConfig.s(session);
        callback.sendResult(completer, null);
    }
}
