package app.ffmpeg.task;

import io.flutter.plugin.common.MethodChannel;
import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.arthenica.ffmpegkit.FFmpegSession;

/**
 * Calls FFmpegKitConfig.ffmpegExecute with the session. A null result is sent through the callback
 * only after that call returns.
 */
public class SessionRunTask implements Runnable {
    private final FFmpegSession session;
    private final ResultCallback callback;
    private final MethodChannel.Result completer;

    public SessionRunTask(FFmpegSession session, ResultCallback callback, MethodChannel.Result completer) {
        this.session = session;
        this.callback = callback;
        this.completer = completer;
    }

    @Override
    public void run() {
        FFmpegKitConfig.ffmpegExecute(session);
        callback.sendResult(completer, null);
    }
}
