/*
 * Extends t_2 so the audio renderer it builds runs the player's FftAudioProcessor. Its b override
 * adds a g0_2 to out, built with a P_2 that contains the visualizer, and then calls super.b with
 * the same arguments.
 */
package app.player;

import J.t_2;

import L.P_2;
import L.g0_2;
import L.s_2;
import L.u_2;

import N.C_2;
import N.q_2;

import visualizer.FftAudioProcessor;

import android.content.Context;
import android.os.Handler;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class RenderersFactoryImpl extends t_2 {
  /**
   * Read in b to fetch the visualizer through getVisualizerOf.
   */
  final AudioPlayer player;

  RenderersFactoryImpl(Context context, AudioPlayer player) {
    this.player = player;
    super(context);
  }

  @Override
  protected void b(
      Context context,
      int extensionRendererMode,
      C_2 mediaCodecSelector,
      boolean enableDecoderFallback,
      u_2 audioSink,
      Handler eventHandler,
      s_2 eventListener,
      ArrayList out
  ) {
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(mediaCodecSelector, "mediaCodecSelector");
    Intrinsics.checkNotNullParameter(audioSink, "audioSink");
    Intrinsics.checkNotNullParameter(eventHandler, "eventHandler");
    Intrinsics.checkNotNullParameter(eventListener, "eventListener");
    Intrinsics.checkNotNullParameter(out, "out");

    q_2.b_2 decoderFactory = i();
    P_2 audioProcessors = new P_2.f_2(context)
        .i(new FftAudioProcessor[]{AudioPlayer.getVisualizerOf(player)})
        .g();
    // Added before super.b runs, so this renderer comes ahead of anything super.b appends to the
    // same out list.
    out.add(new g0_2(
        context,
        decoderFactory,
        mediaCodecSelector,
        enableDecoderFallback,
        eventHandler,
        eventListener,
        audioProcessors
    ));

    super.b(
        context,
        extensionRendererMode,
        mediaCodecSelector,
        enableDecoderFallback,
        audioSink,
        eventHandler,
        eventListener,
        out
    );
  }
}
