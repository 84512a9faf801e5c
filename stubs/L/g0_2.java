// Stand-in for media3's player (plain stand-in, not media3). L.g0_2 stands for the media-codec
// audio renderer; the player hands its PCM to the renderer's audio sink.
package L;

import N.C_2;
import N.q_2;

import android.content.Context;
import android.os.Handler;

public final class g0_2 {
  private final P_2 audioSink;

  public g0_2(Context context, q_2.b_2 codecAdapterFactory, C_2 mediaCodecSelector,
      boolean enableDecoderFallback, Handler eventHandler, s_2 eventListener, P_2 audioSink) {
    this.audioSink = audioSink;
  }

  public P_2 audioSink() {
    return audioSink;
  }
}
