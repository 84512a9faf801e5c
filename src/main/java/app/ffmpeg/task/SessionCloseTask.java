package app.ffmpeg.task;

import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.arthenica.ffmpegkit.k_2;

/**
 * Calls FFmpegKitConfig.s with the session. The completer gets a null result only once that call
 * has returned.
 */
public class SessionCloseTask implements Runnable {
    private final k_2 session;
    private final ResultCallback callback;
    private final p2.k_2.d_2 completer;

    public SessionCloseTask(k_2 session, ResultCallback callback, p2.k_2.d_2 completer) {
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
