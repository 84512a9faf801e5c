/*
 * Declares what a player offers callers: its instance id, data source, playback control, seeking,
 * position, looping, progress reporting and release.
 */
package app.player;

import android.content.Context;
import kotlin.jvm.functions.Function0;

public interface PlayerControl {
  int getInstanceId();

  void setLooping(boolean looping);

  boolean isLooping();

  void setProgressEnabled(boolean enabled);

  void play();

  void setDataSource(Context context, String source, SourceType type);

  int getCurrentPosition();

  boolean isPlaying();

  void seekTo(long positionMs, Function0 consumer);

  void stop();

  void pause();

  void release();
}
