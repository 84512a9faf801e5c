/*
 * Plays one media source through the player built from x_2.b_2 and reports to a Flutter
 * EventChannel through an EventBuffer, which holds map events until a sink listens. setDataSource
 * loads the source and marks the state INITIALIZED; the P callback then moves it to PREPARED, IDLE
 * or COMPLETED, while play, pause, stop and release move it from the caller's side. setState sends
 * a stateChanged event only on a real change. A play() made before PREPARED sets pendingStart,
 * which the P callback consumes. An FftAudioProcessor handed to the renderers feeds a
 * SpectrumAnalyzer whose bytes land in a shared 16-byte buffer, and a 100 ms loop on a main-thread
 * Handler publishes copies of it while progress is enabled and the player is ready.
 */
package app.player;

import C.A0_2;
import C.D0_2;
import C.E_2;
import C.P_2;
import C.S_2;
import C.Z_2;
import C.b0_2;
import C.c0_2;
import C.e0_2;
import C.p0_2;
import C.s_2;
import C.y_2;

import J.o_2;
import J.p_2;
import J.x_2;

import P.t_2;
import P.w_2;
import P.z_2;

import io.flutter.plugin.common.EventChannel;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.NoWhenBranchMatchedException;
import kotlin.TuplesKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import spectrum.SpectrumAnalyzer;
import visualizer.FftAudioProcessor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * release() is final for an instance: it leaves the state DESTROYED, and play() then throws
 * PlayerStateException.
 */
public final class AudioPlayer implements PlayerControl {
  public static final Companion Companion = new Companion(null);

  /**
   * Shared by every instance in the process; getAndIncrement gives the first player id 0, the next
   * 1, and so on, so no two players share an id.
   */
  private static final AtomicInteger instanceCounter = new AtomicInteger(0);

  /**
   * Passed to channelBuilder when the channel is built, and returned by getInstanceId.
   */
  private final int instanceId;

  /**
   * Kept so release() can remove the stream handler set in the constructor.
   */
  private final EventChannel channel;
  /**
   * Gates startProgress: while false, neither play() nor setProgressEnabled starts the 100 ms
   * loop.
   */
  private boolean progressEnabled;

  /**
   * Set to IDLE directly at the end of the constructor, so no event is sent for it; every later
   * change goes through setState.
   */
  private PlayerState state;

  /**
   * Set by play() in INITIALIZED or STOPPED; the P callback for state 3 calls play() and then
   * clears it, so a deferred start runs once.
   */
  private boolean pendingStart;
  /**
   * Handed to the audio renderer by RenderersFactoryImpl through getVisualizerOf; its listener
   * writes each capture into spectrumBuffer.
   */
  private final FftAudioProcessor visualizer;
  /**
   * Only the FFT listener reads it, through getAnalyzerOf; NONE mode does no locking, so the first
   * read builds it on whatever thread makes that call.
   */
  private final Lazy analyzer;
  /**
   * Bound to the main looper, so progressRunnable and the spectrum events it sends run on the main
   * thread.
   */
  private final Handler handler;
  /**
   * Read once in the constructor to build the player, so its value is created there rather than
   * later.
   */
  private final Lazy renderersFactory;
  /**
   * Shared by two paths under its own lock: the FFT listener overwrites it, and the progress loop
   * publishes a copy of it every 100 ms while the player is ready.
   */
  private final byte[] spectrumBuffer;
  /**
   * Built once in the constructor with the renderers factory; every playback call in this class
   * goes to it.
   */
  private final x_2 exoPlayer;
  /**
   * Reposts itself on handler every 100 ms until cancelProgress or release removes it.
   */
  private final Runnable progressRunnable;
  /**
   * Every outgoing event passes through it; it forwards to the sink attached by the channel's
   * onListen.
   */
  private final EventBuffer eventBuffer;

  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }

  /**
   * channelBuilder is called with the new instance id and must return an EventChannel, since its
   * result is cast to one.
   */
  public AudioPlayer(Context context, Function1 channelBuilder) {
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(channelBuilder, "channelBuilder");
    // Must be assigned before channelBuilder.invoke below, which receives getInstanceId().
    instanceId = instanceCounter.getAndIncrement();

    eventBuffer = new EventBuffer();
    EventChannel newChannel = (EventChannel)channelBuilder.invoke(getInstanceId());
    // A sink attached through onListen receives queued and later events. onCancel sets the
    // listener to null, so events raised after that are queued rather than lost.
    newChannel.setStreamHandler(new EventChannel.StreamHandler() {
      @Override
      public void onCancel(Object o) {
        getEventBufferOf(AudioPlayer.this).setListener(null);
      }

      @Override
      public void onListen(Object o, EventChannel.EventSink sink) {
        getEventBufferOf(AudioPlayer.this).setListener(sink);
      }
    });
    channel = newChannel;
    handler = new Handler(Looper.getMainLooper());
    // Sixteen bytes, all zero until the first FFT capture; each capture overwrites it from index
    // 0.
    spectrumBuffer = new byte[16];
    // Reschedules itself even while the player is not ready, only skipping the send, so the loop
    // keeps ticking until it is cancelled.
    progressRunnable = new Runnable() {
      @Override
      public void run() {
        if (isReady()) {
          byte[] spectrum;
          // Cloning under the lock gives a snapshot the FFT listener can't change while it is
          // being sent.
          synchronized (getSpectrumBufferOf(AudioPlayer.this)) {
            spectrum = getSpectrumBufferOf(AudioPlayer.this).clone();
          }
          sendSpectrumOf(AudioPlayer.this, spectrum);
        }

        getHandlerOf(AudioPlayer.this).postDelayed(this, 100);
      }
    };

    // Read through getValue(); AnalyzerFactory.invoke supplies a new SpectrumAnalyzer.
    analyzer = LazyKt.lazy(LazyThreadSafetyMode.NONE, AnalyzerFactory.INSTANCE);
    FftAudioProcessor newVisualizer = new FftAudioProcessor();
    newVisualizer.setListener(new FftAudioProcessor.Listener() {
      @Override
      public void onFftCaptured(int channelCount, int sampleRate, float[] fft) {
        Intrinsics.checkNotNullParameter(fft, "fft");
        byte[] spectrum = getAnalyzerOf(AudioPlayer.this).analyze(fft);
        synchronized (getSpectrumBufferOf(AudioPlayer.this)) {
          // Copies all of the analyzer's bytes to the start of spectrumBuffer; if fewer than 16
          // come back, the rest keep their older values.
          ArraysKt.copyInto(spectrum, getSpectrumBufferOf(AudioPlayer.this), 0, 0, spectrum.length);
        }
      }
    });
    visualizer = newVisualizer;
    // visualizer is assigned above, so RenderersFactoryImpl gets it through getVisualizerOf when
    // it builds the audio renderer.
    renderersFactory = LazyKt.lazy(LazyThreadSafetyMode.NONE, new RenderersFactory(context, this));

    // Reading the lazy value here creates RenderersFactoryImpl, which holds this player before the
    // constructor has finished.
    J.t_2 renderersFactory = getRenderersFactory();
    x_2.b_2 exoPlayerBuilder = new x_2.b_2(context, renderersFactory);
    x_2 exoPlayer = exoPlayerBuilder.e();
    Intrinsics.checkNotNullExpressionValue(exoPlayer, "build(...)");
    exoPlayer.j(false);
    // Every callback but P forwards to the e0_2 default with the same arguments; only P changes
    // this player's state.
    exoPlayer.B(new c0_2.d_2() {
      @Override
      public void Q(boolean playWhenReady, int reason) {
        e0_2.m(this, playWhenReady, reason);
      }

      @Override
      public void z(boolean isPlaying, int playbackState) {
        e0_2.s(this, isPlaying, playbackState);
      }

      @Override
      public void D(p0_2 timeline, int reason) {
        e0_2.z(this, timeline, reason);
      }

      @Override
      public void N(E_2 mediaItem, int reason) {
        e0_2.j(this, mediaItem, reason);
      }

      @Override
      public void L(P_2 mediaMetadata) {
        e0_2.k(this, mediaMetadata);
      }

      @Override
      public void r(S_2 metadata) {
        e0_2.l(this, metadata);
      }

      @Override
      public void V(c0_2.b_2 availableCommands) {
        e0_2.a(this, availableCommands);
      }

      @Override
      public void O(c0_2 player, c0_2.c_2 events) {
        e0_2.f(this, player, events);
      }

      @Override
      public void k0(boolean isLoading) {
        e0_2.h(this, isLoading);
      }

      @Override
      public void a(boolean shuffleModeEnabled) {
        e0_2.x(this, shuffleModeEnabled);
      }

      @Override
      public void y(int repeatMode) {
        e0_2.p(this, repeatMode);
      }

      @Override
      public void P(int playbackState) {
        e0_2.o(this, playbackState);
        // State codes map as 1 to IDLE, 3 to PREPARED and 4 to COMPLETED; 2 changes nothing.
        switch (playbackState) {
          case 1:
            AudioPlayer.setStateOf(AudioPlayer.this, PlayerState.IDLE);
            break;
          case 2:
            break;
          case 3:
            AudioPlayer.setStateOf(AudioPlayer.this, PlayerState.PREPARED);
            // The duration sent is whatever exoPlayer.g() returns at the moment state 3 is
            // reported.
            AudioPlayer.sendPreparedOf(AudioPlayer.this, exoPlayer.g());
            // The state is already PREPARED here, so play() starts playback instead of deferring
            // again; the flag is cleared afterwards.
            if (AudioPlayer.isPendingStartOf(AudioPlayer.this)) {
              AudioPlayer.this.play();
              AudioPlayer.setPendingStartOf(AudioPlayer.this, false);
            }
            break;
          case 4:
            AudioPlayer.setStateOf(AudioPlayer.this, PlayerState.COMPLETED);
            // Rewinds to 0 with the same call seekTo uses and stops the loop, so a later play()
            // from COMPLETED starts from the beginning.
            exoPlayer.F(0L);
            AudioPlayer.cancelProgressOf(AudioPlayer.this);
            break;
        }
      }

      @Override
      public void K() {
        e0_2.v(this);
      }

      @Override
      public void G(int repeatMode) {
        e0_2.w(this, repeatMode);
      }

      @Override
      public void a0(s_2 error) {
        e0_2.d(this, error);
      }

      @Override
      public void f0(Z_2 playbackException) {
        e0_2.q(this, playbackException);
      }

      @Override
      public void h0(Z_2 playbackException) {
        e0_2.r(this, playbackException);
      }

      @Override
      public void C(int reason) {
        e0_2.t(this, reason);
      }

      @Override
      public void M(c0_2.e_2 oldPosition, c0_2.e_2 newPosition, int reason) {
        Intrinsics.checkNotNullParameter(oldPosition, "oldPosition");
        Intrinsics.checkNotNullParameter(newPosition, "newPosition");

        e0_2.u(this, oldPosition, newPosition, reason);
      }

      @Override
      public void j0(int videoScalingMode, boolean wakeMode) {
        e0_2.e(this, videoScalingMode, wakeMode);
      }

      @Override
      public void b0(int width, int height) {
        e0_2.y(this, width, height);
      }

      @Override
      public void c(D0_2 videoSize) {
        e0_2.B(this, videoSize);
      }

      @Override
      public void v(E.d_2 audioAttributes) {
        e0_2.b(this, audioAttributes);
      }

      @Override
      public void h(List cueGroup) {
        e0_2.c(this, cueGroup);
      }

      @Override
      public void B(boolean value) {
        e0_2.i(this, value);
      }

      @Override
      public void l(b0_2 parameters) {
        e0_2.n(this, parameters);
      }

      @Override
      public void I(A0_2 metadata) {
        e0_2.A(this, metadata);
      }

      @Override
      public void J(boolean sleepingForOffload) {
        e0_2.g(this, sleepingForOffload);
      }
    });
    // Every callback but U forwards to the K.b_2 default; U also reports the failure to the
    // channel.
    exoPlayer.c(new K.c_2() {
      @Override
      public void A(K.c_2.a_2 eventTime, y_2 format, p_2 evaluation) {
        K.b_2.k0(this, eventTime, format, evaluation);
      }

      @Override
      public void B(K.c_2.a_2 eventTime, int value) {
        K.b_2.W(this, eventTime, value);
      }

      @Override
      public void D(K.c_2.a_2 eventTime, String decoderName, long initializedTimestampMs) {
        K.b_2.d0(this, eventTime, decoderName, initializedTimestampMs);
      }

      @Override
      public void E(K.c_2.a_2 eventTime, boolean value) {
        K.b_2.H(this, eventTime, value);
      }

      @Override
      public void F(K.c_2.a_2 eventTime) {
        K.b_2.y(this, eventTime);
      }

      @Override
      public void G(K.c_2.a_2 eventTime, String decoderName, long initializedTimestampMs) {
        K.b_2.b(this, eventTime, decoderName, initializedTimestampMs);
      }

      @Override
      public void H(K.c_2.a_2 eventTime, Object output, long renderTimeMs) {
        K.b_2.V(this, eventTime, output, renderTimeMs);
      }

      @Override
      public void I(K.c_2.a_2 eventTime, Exception exception) {
        K.b_2.c0(this, eventTime, exception);
      }

      @Override
      public void J(K.c_2.a_2 eventTime, String decoderName, long initializedTimestampMs,
          long initializationDurationMs) {
        K.b_2.c(this, eventTime, decoderName, initializedTimestampMs, initializationDurationMs);
      }

      @Override
      public void K(K.c_2.a_2 eventTime, t_2 loadEventInfo, w_2 mediaLoadData) {
        K.b_2.D(this, eventTime, loadEventInfo, mediaLoadData);
      }

      @Override
      public void L(K.c_2.a_2 eventTime, E_2 mediaItem, int reason) {
        K.b_2.I(this, eventTime, mediaItem, reason);
      }

      @Override
      public void M(K.c_2.a_2 eventTime, int value) {
        K.b_2.w(this, eventTime, value);
      }

      @Override
      public void N(K.c_2.a_2 eventTime, o_2 decoderCounters) {
        K.b_2.g0(this, eventTime, decoderCounters);
      }

      @Override
      public void O(K.c_2.a_2 eventTime, t_2 loadEventInfo, w_2 mediaLoadData, IOException error,
          boolean wasCanceled) {
        K.b_2.F(this, eventTime, loadEventInfo, mediaLoadData, error, wasCanceled);
      }

      @Override
      public void P(K.c_2.a_2 eventTime, String decoderName) {
        K.b_2.d(this, eventTime, decoderName);
      }

      @Override
      public void Q(K.c_2.a_2 eventTime, Exception exception) {
        K.b_2.j(this, eventTime, exception);
      }

      @Override
      public void R(K.c_2.a_2 eventTime, c0_2.b_2 availableCommands) {
        K.b_2.l(this, eventTime, availableCommands);
      }

      @Override
      public void S(K.c_2.a_2 eventTime, P_2 mediaMetadata) {
        K.b_2.J(this, eventTime, mediaMetadata);
      }

      @Override
      public void T(K.c_2.a_2 eventTime, boolean isPlaying) {
        K.b_2.Y(this, eventTime, isPlaying);
      }

      @Override
      public void U(K.c_2.a_2 eventTime, Z_2 error) {
        Intrinsics.checkNotNullParameter(eventTime, "eventTime");
        Intrinsics.checkNotNullParameter(error, "error");

        K.b_2.P(this, eventTime, error);
        // Goes through the buffer, so the error is queued if no sink is listening yet; code 1005,
        // the error's message, no details.
        getEventBufferOf(AudioPlayer.this).error("1005",
            "Audio player occur error: " + error.getMessage(), null);
      }

      @Override
      public void V(K.c_2.a_2 eventTime, boolean playWhenReady, int reason) {
        K.b_2.S(this, eventTime, playWhenReady, reason);
      }

      @Override
      public void W(K.c_2.a_2 eventTime, int state) {
        K.b_2.N(this, eventTime, state);
      }

      @Override
      public void X(c0_2 player, K.c_2.b_2 events) {
        K.b_2.A(this, player, events);
      }

      @Override
      public void Y(K.c_2.a_2 eventTime, Exception exception) {
        K.b_2.x(this, eventTime, exception);
      }

      @Override
      public void Z(K.c_2.a_2 eventTime, int width, int height, int unappliedRotationDegrees,
          float pixelWidthHeightRatio) {
        K.b_2.l0(this, eventTime, width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
      }

      @Override
      public void a(K.c_2.a_2 eventTime, w_2 mediaLoadData) {
        K.b_2.r(this, eventTime, mediaLoadData);
      }

      @Override
      public void a0(K.c_2.a_2 eventTime, b0_2 parameters) {
        K.b_2.M(this, eventTime, parameters);
      }

      @Override
      public void b(K.c_2.a_2 eventTime, D0_2 videoSize) {
        K.b_2.m0(this, eventTime, videoSize);
      }

      @Override
      public void b0(K.c_2.a_2 eventTime, S_2 metadata) {
        K.b_2.K(this, eventTime, metadata);
      }

      @Override
      public void c(K.c_2.a_2 eventTime, int timelineChangeReason) {
        K.b_2.T(this, eventTime, timelineChangeReason);
      }

      @Override
      public void c0(K.c_2.a_2 eventTime, boolean isLoading) {
        K.b_2.C(this, eventTime, isLoading);
      }

      @Override
      public void d(K.c_2.a_2 eventTime, y_2 format) {
        K.b_2.g(this, eventTime, format);
      }

      @Override
      public void d0(K.c_2.a_2 eventTime, int droppedFrames, long elapsedMs) {
        K.b_2.z(this, eventTime, droppedFrames, elapsedMs);
      }

      @Override
      public void e0(K.c_2.a_2 eventTime, c0_2.e_2 oldPosition, c0_2.e_2 newPosition,
          int reason) {
        K.b_2.U(this, eventTime, oldPosition, newPosition, reason);
      }

      @Override
      public void f(K.c_2.a_2 eventTime, int bufferSize, long bufferSizeMs, long elapsedMs) {
        K.b_2.m(this, eventTime, bufferSize, bufferSizeMs, elapsedMs);
      }

      @Override
      public void f0(K.c_2.a_2 eventTime, A0_2 tracks) {
        K.b_2.b0(this, eventTime, tracks);
      }

      @Override
      public void g(K.c_2.a_2 eventTime) {
        K.b_2.s(this, eventTime);
      }

      @Override
      public void g0(K.c_2.a_2 eventTime, Z_2 error) {
        K.b_2.Q(this, eventTime, error);
      }

      @Override
      public void h(K.c_2.a_2 eventTime, long totalProcessingOffsetUs, int frameCount) {
        K.b_2.i0(this, eventTime, totalProcessingOffsetUs, frameCount);
      }

      @Override
      public void h0(K.c_2.a_2 eventTime, int volume, boolean muted) {
        K.b_2.q(this, eventTime, volume, muted);
      }

      @Override
      public void i(K.c_2.a_2 eventTime, String decoderName) {
        K.b_2.f0(this, eventTime, decoderName);
      }

      @Override
      public void i0(K.c_2.a_2 eventTime) {
        K.b_2.X(this, eventTime);
      }

      @Override
      public void j(K.c_2.a_2 eventTime, int value) {
        K.b_2.a0(this, eventTime, value);
      }

      @Override
      public void k(K.c_2.a_2 eventTime, o_2 decoderCounters) {
        K.b_2.e(this, eventTime, decoderCounters);
      }

      @Override
      public void k0(K.c_2.a_2 eventTime, t_2 loadEventInfo, w_2 mediaLoadData) {
        K.b_2.G(this, eventTime, loadEventInfo, mediaLoadData);
      }

      @Override
      public void l(K.c_2.a_2 eventTime, String decoderName, long initializedTimestampMs,
          long initializationDurationMs) {
        K.b_2.e0(this, eventTime, decoderName, initializedTimestampMs, initializationDurationMs);
      }

      @Override
      public void l0(K.c_2.a_2 eventTime, y_2 format) {
        K.b_2.j0(this, eventTime, format);
      }

      @Override
      public void m(K.c_2.a_2 eventTime, long positionMs) {
        K.b_2.i(this, eventTime, positionMs);
      }

      @Override
      public void m0(K.c_2.a_2 eventTime, s_2 deviceInfo) {
        K.b_2.p(this, eventTime, deviceInfo);
      }

      @Override
      public void n(K.c_2.a_2 eventTime, boolean playWhenReady, int playbackState) {
        K.b_2.L(this, eventTime, playWhenReady, playbackState);
      }

      @Override
      public void n0(K.c_2.a_2 eventTime, t_2 loadEventInfo, w_2 mediaLoadData) {
        K.b_2.E(this, eventTime, loadEventInfo, mediaLoadData);
      }

      @Override
      public void o(K.c_2.a_2 eventTime) {
        K.b_2.t(this, eventTime);
      }

      @Override
      public void o0(K.c_2.a_2 eventTime) {
        K.b_2.v(this, eventTime);
      }

      @Override
      public void p(K.c_2.a_2 eventTime, o_2 decoderCounters) {
        K.b_2.f(this, eventTime, decoderCounters);
      }

      @Override
      public void p0(K.c_2.a_2 eventTime) {
        K.b_2.R(this, eventTime);
      }

      @Override
      public void q(K.c_2.a_2 eventTime, E.d_2 audioAttributes) {
        K.b_2.n(this, eventTime, audioAttributes);
      }

      @Override
      public void r(K.c_2.a_2 eventTime, int value) {
        K.b_2.O(this, eventTime, value);
      }

      @Override
      public void s(K.c_2.a_2 eventTime, Exception exception) {
        K.b_2.a(this, eventTime, exception);
      }

      @Override
      public void t(K.c_2.a_2 eventTime, o_2 decoderCounters) {
        K.b_2.h0(this, eventTime, decoderCounters);
      }

      @Override
      public void u(K.c_2.a_2 eventTime, boolean value) {
        K.b_2.B(this, eventTime, value);
      }

      @Override
      public void v(K.c_2.a_2 eventTime, y_2 format, p_2 evaluation) {
        K.b_2.h(this, eventTime, format, evaluation);
      }

      @Override
      public void w(K.c_2.a_2 eventTime, int bufferSize, long bufferSizeMs, long elapsedMs) {
        K.b_2.k(this, eventTime, bufferSize, bufferSizeMs, elapsedMs);
      }

      @Override
      public void x(K.c_2.a_2 eventTime, List cues) {
        K.b_2.o(this, eventTime, cues);
      }

      @Override
      public void y(K.c_2.a_2 eventTime) {
        K.b_2.u(this, eventTime);
      }

      @Override
      public void z(K.c_2.a_2 eventTime, int width, int height) {
        K.b_2.Z(this, eventTime, width, height);
      }
    });
    this.exoPlayer = exoPlayer;
    this.state = PlayerState.IDLE;
  }

  /**
   * Sends a map with event spectrumCaptured and the given array as spectrum; progressRunnable
   * passes a new clone on each tick.
   */
  private final void sendSpectrum(byte[] spectrumArray) {
    eventBuffer.success(MapsKt.mapOf(
        TuplesKt.to(
            "event", "spectrumCaptured"
        ),
        TuplesKt.to(
            "spectrum", spectrumArray
        )
    ));
  }

  /**
   * The enum name is lower-cased with the default locale, so PAUSED is sent as paused.
   */
  private final void sendStateChanged(PlayerState state) {
    EventBuffer eventBuffer = this.eventBuffer;
    eventBuffer.success(
        MapsKt.mapOf(
            TuplesKt.to("event", "stateChanged"),
            TuplesKt.to("state", state.name().toLowerCase(Locale.getDefault()))
        )
    );
  }

  /**
   * Sends event prepared with the duration as a long.
   */
  private final void sendPrepared(long duration) {
    eventBuffer.success(MapsKt.mapOf(
        TuplesKt.to(
            "event", "prepared"
        ),
        TuplesKt.to(
            "duration", duration
        )
    ));
  }

  /**
   * Sends stateChanged only when the state differs, so calling it twice with STARTED sends one
   * event.
   */
  private final void setState(PlayerState state) {
    if (this.state != state) {
      this.state = state;
      sendStateChanged(state);
    }
  }

  // Static accessors used by the anonymous listeners and the renderers factory.
  public static final void cancelProgressOf(AudioPlayer player) {
    player.cancelProgress();
  }

  public static final boolean isPendingStartOf(AudioPlayer player) {
    return player.pendingStart;
  }

  public static final EventBuffer getEventBufferOf(AudioPlayer player) {
    return player.eventBuffer;
  }

  public static final FftAudioProcessor getVisualizerOf(AudioPlayer player) {
    return player.visualizer;
  }

  public static final Handler getHandlerOf(AudioPlayer player) {
    return player.handler;
  }

  public static final byte[] getSpectrumBufferOf(AudioPlayer player) {
    return player.spectrumBuffer;
  }

  public static final SpectrumAnalyzer getAnalyzerOf(AudioPlayer player) {
    return player.getAnalyzer();
  }

  public static final void sendSpectrumOf(AudioPlayer player, byte[] spectrum) {
    player.sendSpectrum(spectrum);
  }

  public static final void sendPreparedOf(AudioPlayer player, long duration) {
    player.sendPrepared(duration);
  }

  public static final void setPendingStartOf(AudioPlayer player, boolean pendingStart) {
    player.pendingStart = pendingStart;
  }

  public static final void setStateOf(AudioPlayer player, PlayerState state) {
    player.setState(state);
  }

  /**
   * Does nothing while progressEnabled is false; post runs the first tick as soon as the main
   * looper reaches it, without the 100 ms wait.
   */
  private final void startProgress() {
    if (progressEnabled) {
      // One loop at a time: enabling capture and then playing must not start a second one.
      handler.removeCallbacks(progressRunnable);
      handler.post(progressRunnable);
    }
  }

  private final void cancelProgress() {
    handler.removeCallbacks(progressRunnable);
    // Clears everything posted to this player's own handler, which in this class is only
    // progressRunnable.
    handler.removeCallbacksAndMessages(null);
  }

  /**
   * RenderersFactoryImpl extends J.t_2, so this cast is what the player builder receives.
   */
  private final J.t_2 getRenderersFactory() {
    return (J.t_2)renderersFactory.getValue();
  }

  private final SpectrumAnalyzer getAnalyzer() {
    return (SpectrumAnalyzer)analyzer.getValue();
  }

  @Override
  public int getInstanceId() {
    return instanceId;
  }

  @Override
  public void setLooping(boolean looping) {
    // Passes 1 for looping and 0 otherwise; isLooping reads only repeat mode 1 as looping.
    exoPlayer.w(looping ? 1 : 0);
  }

  @Override
  public boolean isLooping() {
    return exoPlayer.getRepeatMode() == 1;
  }

  /**
   * Enabling while not ready only records the flag, and the loop starts on the next play() from
   * PREPARED, PAUSED or COMPLETED; disabling cancels at once.
   */
  @Override
  public void setProgressEnabled(boolean enabled) {
    progressEnabled = enabled;
    if (enabled) {
      if (isReady()) {
        startProgress();
      }
    } else cancelProgress();
  }

  public boolean isReady() {
    return exoPlayer.s();
  }

  @Override
  public boolean isPlaying() {
    return exoPlayer.C() != 0;
  }

  /**
   * IDLE and DESTROYED throw PlayerStateException with code 1003, INITIALIZED defers the start
   * through pendingStart, and STARTED does nothing.
   */
  @Override
  public void play() {
    switch (state) {
      case IDLE:
      case DESTROYED:
        throw new PlayerStateException(state);
      case INITIALIZED:
        pendingStart = true;
        break;
      case PREPARED:
      case PAUSED:
      case COMPLETED:
        exoPlayer.f();
        setState(PlayerState.STARTED);
        startProgress();
        break;
      case STARTED:
        break;
      // Repeats the call setDataSource ends with and leaves the start to the P callback once it
      // reports state 3.
      case STOPPED:
        pendingStart = true;
        exoPlayer.b();
        break;
    }
  }

  /**
   * Runs when the player reports ready or the state is STARTED; otherwise, as in IDLE with nothing
   * loaded, it does nothing and the state stays.
   */
  @Override
  public void pause() {
    if (isReady() || state == PlayerState.STARTED) {
      cancelProgress();
      exoPlayer.a();
      setState(PlayerState.PAUSED);
    }
  }

  /**
   * Also rewinds to 0; from IDLE, INITIALIZED, STOPPED or DESTROYED it does nothing unless
   * isReady() is true.
   */
  @Override
  public void stop() {
    if (isReady() || state == PlayerState.PREPARED || state == PlayerState.STARTED
        || state == PlayerState.PAUSED || state == PlayerState.COMPLETED) {
      cancelProgress();
      exoPlayer.a();
      exoPlayer.F(0L);
      setState(PlayerState.STOPPED);
    }
  }

  /**
   * DESTROYED is set first, so its stateChanged event goes out while the channel still has its
   * stream handler.
   */
  @Override
  public void release() {
    setState(PlayerState.DESTROYED);

    // With the listener cleared, later FFT captures no longer reach spectrumBuffer.
    visualizer.setListener(null);
    exoPlayer.stop();
    exoPlayer.release();

    channel.setStreamHandler(null);
    // Removing the handler's messages last stops the progress loop even if progress was still
    // enabled.
    handler.removeCallbacksAndMessages(null);
  }

  /**
   * consumer runs right after the call returns, on the caller's thread; positionMs is passed on
   * unchanged.
   */
  @Override
  public void seekTo(long positionMs, Function0 consumer) {
    Intrinsics.checkNotNullParameter(consumer, "consumer");
    exoPlayer.F(positionMs);
    consumer.invoke();
  }

  @Override
  public int getCurrentPosition() {
    return (int)exoPlayer.h();
  }

  /**
   * From here the state is INITIALIZED until the P callback reports state 3, and a play() in that
   * window only sets pendingStart.
   */
  @Override
  public void setDataSource(Context context, String source, SourceType type) {
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(source, "source");
    Intrinsics.checkNotNullParameter(type, "type");

    E_2 uri;
    switch (type) {
      case FILE:
      case NETWORK:
        uri = E_2.e(source);
        Intrinsics.checkNotNullExpressionValue(uri, "fromUri(...)");
        break;
      case ASSET:
        uri = E_2.e("file:///android_asset/" + source);
        Intrinsics.checkNotNull(uri);
        break;
      // Reached only for a SourceType constant not listed above.
      default:
        throw new NoWhenBranchMatchedException();
    }

    z_2 mediaSource = new P.p_2(context).b(uri);
    Intrinsics.checkNotNullExpressionValue(mediaSource, "createMediaSource(...)");

    exoPlayer.d(mediaSource);
    setState(PlayerState.INITIALIZED);
    exoPlayer.b();
  }
}
