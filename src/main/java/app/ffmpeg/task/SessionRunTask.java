package app.ffmpeg.task;

import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.arthenica.ffmpegkit.h_2;

/**
 * Calls FFmpegKitConfig.r with the session. A null result is sent through the callback only after
 * that call returns.
 */
public class SessionRunTask implements Runnable {
    private final h_2 session;
    private final ResultCallback callback;
    private final p2.k_2.d_2 completer;

    public SessionRunTask(h_2 session, ResultCallback callback, p2.k_2.d_2 completer) {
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
