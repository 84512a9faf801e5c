package app.ffmpeg.task;

import io.flutter.plugin.common.MethodChannel;
import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.arthenica.ffmpegkit.FFprobeSession;

/**
 * Calls FFmpegKitConfig.ffprobeExecute with the session. The completer gets a null result only
 * once that call has returned.
 */
public class SessionCloseTask implements Runnable {
    private final FFprobeSession session;
    private final ResultCallback callback;
    private final MethodChannel.Result completer;

    public SessionCloseTask(FFprobeSession session, ResultCallback callback, MethodChannel.Result completer) {
        this.session = session;
        this.callback = callback;
        this.completer = completer;
    }

    @Override
    public void run() {
        FFmpegKitConfig.ffprobeExecute(session);
        callback.sendResult(completer, null);
    }
}
