// Stand-in for media3's player (plain stand-in, not media3). K.c_2 stands for the analytics
// listener (the methods AudioPlayer overrides; K.b_2 holds their no-op defaults): a_2 its event
// time, b_2 its events.
package K;

import C.*;
import J.o_2;
import J.p_2;
import P.*;

import java.io.IOException;
import java.util.List;

/**
 * Every method here is abstract, so an implementer must define each one, unlike media3's
 * AnalyticsListener, whose callbacks are default no-op methods.
 */
public interface c_2 {
  /**
   * This event time holds no data and takes no arguments, unlike media3's EventTime, which carries
   * the event's realtime, timeline and window index.
   */
  class a_2 {}

  class b_2 {}

  void A(a_2 time, y_2 format, p_2 evaluation);
  void B(a_2 time, int value);
  void D(a_2 time, String decoderName, long initializedTimestampMs);
  void E(a_2 time, boolean value);
  void F(a_2 time);
  void G(a_2 time, String decoderName, long initializedTimestampMs);
  void H(a_2 time, Object output, long renderTimeMs);
  void I(a_2 time, Exception exception);
  void J(a_2 time, String decoderName, long initializedTimestampMs, long initializationDurationMs);
  void K(a_2 time, t_2 loadEventInfo, w_2 mediaLoadData);
  void L(a_2 time, E_2 mediaItem, int reason);
  void M(a_2 time, int value);
  void N(a_2 time, o_2 decoderCounters);
  void O(a_2 time, t_2 loadEventInfo, w_2 mediaLoadData, IOException error, boolean wasCanceled);
  void P(a_2 time, String decoderName);
  void Q(a_2 time, Exception exception);
  void R(a_2 time, c0_2.b_2 availableCommands);
  void S(a_2 time, P_2 mediaMetadata);
  void T(a_2 time, boolean isPlaying);
  void U(a_2 time, Z_2 error);
  void V(a_2 time, boolean playWhenReady, int reason);
  void W(a_2 time, int state);
  void X(c0_2 player, b_2 events);
  void Y(a_2 time, Exception exception);
  void Z(a_2 time, int width, int height, int unappliedRotationDegrees,
      float pixelWidthHeightRatio);
  void a(a_2 time, w_2 mediaLoadData);
  void a0(a_2 time, b0_2 parameters);
  void b(a_2 time, D0_2 videoSize);
  void b0(a_2 time, S_2 metadata);
  void c(a_2 time, int timelineChangeReason);
  void c0(a_2 time, boolean isLoading);
  void d(a_2 time, y_2 format);
  void d0(a_2 time, int droppedFrames, long elapsedMs);
  void e0(a_2 time, c0_2.e_2 oldPosition, c0_2.e_2 newPosition, int reason);
  void f(a_2 time, int bufferSize, long bufferSizeMs, long elapsedMs);
  void f0(a_2 time, A0_2 tracks);
  void g(a_2 time);
  void g0(a_2 time, Z_2 error);
  void h(a_2 time, long totalProcessingOffsetUs, int frameCount);
  void h0(a_2 time, int volume, boolean muted);
  void i(a_2 time, String decoderName);
  void i0(a_2 time);
  void j(a_2 time, int value);
  void k(a_2 time, o_2 decoderCounters);
  void k0(a_2 time, t_2 loadEventInfo, w_2 mediaLoadData);
  void l(a_2 time, String decoderName, long initializedTimestampMs, long initializationDurationMs);
  void l0(a_2 time, y_2 format);
  void m(a_2 time, long positionMs);
  void m0(a_2 time, s_2 deviceInfo);
  void n(a_2 time, boolean playWhenReady, int playbackState);
  void n0(a_2 time, t_2 loadEventInfo, w_2 mediaLoadData);
  void o(a_2 time);
  void o0(a_2 time);
  void p(a_2 time, o_2 decoderCounters);
  void p0(a_2 time);
  void q(a_2 time, E.d_2 audioAttributes);
  void r(a_2 time, int value);
  void s(a_2 time, Exception exception);
  void t(a_2 time, o_2 decoderCounters);
  void u(a_2 time, boolean value);
  void v(a_2 time, y_2 format, p_2 evaluation);
  void w(a_2 time, int bufferSize, long bufferSizeMs, long elapsedMs);
  void x(a_2 time, List cues);
  void y(a_2 time);
  void z(a_2 time, int width, int height);
}
