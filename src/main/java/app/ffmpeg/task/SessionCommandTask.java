package app.ffmpeg.task;

import io.flutter.plugin.common.MethodChannel;
import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.arthenica.ffmpegkit.MediaInformationSession;

/**
 * Passes the session and its wait timeout to FFmpegKitConfig.getMediaInformationExecute. If that
 * call returns, a null result is then reported through the callback.
 */
public class SessionCommandTask implements Runnable {
    private final MediaInformationSession session;
    private final ResultCallback callback;
    private final MethodChannel.Result completer;
    private final int waitTimeout;

    public SessionCommandTask(MediaInformationSession session, int waitTimeout, ResultCallback callback, MethodChannel.Result completer) {
        this.session = session;
        this.waitTimeout = waitTimeout;
        this.callback = callback;
        this.completer = completer;
    }

    @Override
    public void run() {
        FFmpegKitConfig.getMediaInformationExecute(session, waitTimeout);
        callback.sendResult(completer, null);
    }
}
