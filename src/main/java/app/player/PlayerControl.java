package app.player;

import android.content.Context;

/**
 * Player operations, with each instance identified by getInstanceId.
 */
public interface PlayerControl {
  int getInstanceId();

  void setLooping(boolean looping);

  void setProgressEnabled(boolean enabled);

  void play();

  void setDataSource(Context context, String source, SourceType type);

  int getCurrentPosition();

  boolean isPlaying();

  void seekTo(long positionMs, J2.a_2 consumer);

  void stop();

  void pause();

  void release();
}
