// Stand-in for media3's player (plain stand-in, not media3). J.t_2 stands for the default
// renderers factory; the player plays through the first audio renderer that b(...) puts in out.
package J;

import L.P_2;
import L.g0_2;
import L.s_2;
import L.u_2;
import N.C_2;
import N.q_2;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

public class t_2 {
  public t_2(Context context) {}

  /** Adds the default audio renderer, whose sink has no processors. */
  @SuppressWarnings("unchecked")
  protected void b(Context context, int extensionRendererMode, C_2 mediaCodecSelector,
      boolean enableDecoderFallback, u_2 audioSink, Handler eventHandler, s_2 eventListener,
      ArrayList out) {
    out.add(new g0_2(context, i(), mediaCodecSelector, enableDecoderFallback, eventHandler,
        eventListener, new P_2.f_2(context).g()));
  }

  protected q_2.b_2 i() {
    return new q_2.b_2();
  }
}
