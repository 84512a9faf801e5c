/*
 * FFmpegPlugin implements it by posting result.success, with whatever value the task passes, to
 * the main looper.
 */
package app.ffmpeg.task;

import io.flutter.plugin.common.MethodChannel;

/**
 * Answers a channel call once its session task is done. The tasks call it from their worker
 * thread, so an implementation hands the answer on to the thread that may use the result.
 */
public interface ResultCallback {
    void sendResult(MethodChannel.Result result, Object value);
}
