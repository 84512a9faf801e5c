package app.ffmpeg.task;

import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.arthenica.ffmpegkit.s_2;

/**
 * Passes the session and the stored int to FFmpegKitConfig.D. If that call returns, a null result
 * is then reported through the callback.
 */
public class SessionCommandTask implements Runnable {
    private final s_2 session;
    private final ResultCallback callback;
    private final p2.k_2.d_2 completer;
    private final int value;

    public SessionCommandTask(s_2 session, int value, ResultCallback callback, p2.k_2.d_2 completer) {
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
