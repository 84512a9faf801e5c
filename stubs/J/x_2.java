// Stand-in for media3's player (plain stand-in, not media3). J.x_2 stands for the ExoPlayer, b_2
// for its builder. It plays a prepared 16-bit PCM WAV source: while ready and playing, a tick on
// the main looper every TICK_MS advances the position by the looper clock and hands that span of
// PCM to the sink of the first audio renderer the renderers factory gives. Listeners are called
// synchronously, on the thread that changes the state.
package J;

import C.Z_2;
import C.c0_2;
import K.c_2;
import L.g0_2;
import L.P_2;
import L.s_2;
import L.u_2;
import N.C_2;
import P.z_2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class x_2 {
  private static final long TICK_MS = 20;
  private final List<c0_2.d_2> listeners = new CopyOnWriteArrayList<>();
  private final List<c_2> analyticsListeners = new CopyOnWriteArrayList<>();
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final Runnable tick = this::tick;
  private final P_2 sink;
  private z_2 source;
  private int state = 1, repeatMode;
  private boolean playWhenReady, ticking;
  private long positionMs, durationMs, lastTickMs;

  private x_2(Context context, t_2 renderersFactory) {
    ArrayList<Object> renderers = new ArrayList<>();
    renderersFactory.b(context, 0, new C_2(), false, new u_2(), handler, new s_2(), renderers);
    sink = ((g0_2) renderers.get(0)).audioSink();
  }

  public static final class b_2 {
    private final Context context;
    private final t_2 renderersFactory;

    public b_2(Context context, t_2 renderersFactory) {
      this.context = context;
      this.renderersFactory = renderersFactory;
    }

    public x_2 e() {
      return new x_2(context, renderersFactory);
    }
  }

  public void j(boolean playWhenReady) {
    this.playWhenReady = playWhenReady;
    update();
  }

  public void B(c0_2.d_2 listener) {
    listeners.add(listener);
  }

  public void c(c_2 listener) {
    analyticsListeners.add(listener);
  }

  /** Sets the source; a player that isn't idle goes to state 2 until b(). */
  public void d(z_2 mediaSource) {
    if (state != 1) setState(2);
    source = mediaSource;
    positionMs = 0;
  }

  /** Reads the source (state 2), then state 3; on failure an error to U and state 1. */
  public void b() {
    setState(2);
    try {
      source.load();
    } catch (Exception e) {
      Z_2 error = new Z_2(e);
      for (c_2 listener : analyticsListeners) listener.U(new c_2.a_2(), error);
      setState(1);
      return;
    }
    durationMs = source.durationMs();
    positionMs = Math.min(positionMs, durationMs);
    sink.configure(source.sampleRate, source.channelCount);
    setState(3);
  }

  /** Plays; from the ended state (4) it goes back to ready (3) from the current position. */
  public void f() {
    j(true);
    if (state == 4) setState(3);
  }

  public void a() {
    j(false);
  }

  /** Moves the position (clamped to the duration); the state stays as it is. */
  public void F(long positionMs) {
    advance();
    this.positionMs = Math.max(0, Math.min(positionMs, durationMs));
  }

  public void w(int repeatMode) {
    this.repeatMode = repeatMode;
  }

  public int getRepeatMode() {
    return repeatMode;
  }

  public boolean s() {
    return state == 3;
  }

  public int C() {
    return ticking ? 1 : 0;
  }

  public long h() {
    return ticking
        ? Math.min(positionMs + SystemClock.uptimeMillis() - lastTickMs, durationMs) : positionMs;
  }

  public long g() {
    return durationMs;
  }

  /** Stops the ticks, as a() does. */
  public void stop() {
    j(false);
  }

  public void release() {
    stop();
    listeners.clear();
    analyticsListeners.clear();
    handler.removeCallbacksAndMessages(null);
  }

  private void tick() {
    advance();
    if (positionMs < durationMs || repeatMode == 1) {
      if (positionMs >= durationMs) positionMs = 0;
      handler.postDelayed(tick, TICK_MS);
    } else {
      setState(4);
    }
  }

  // Feeds the PCM from the position up to the looper clock's now to the sink.
  private void advance() {
    if (!ticking) return;
    long now = SystemClock.uptimeMillis();
    long to = Math.min(positionMs + now - lastTickMs, durationMs);
    lastTickMs = now;
    if (to > positionMs) sink.write(source.span(positionMs, to));
    positionMs = to;
  }

  // Starts or stops the ticks when playing (ready and play-when-ready) changes.
  private void update() {
    boolean on = playWhenReady && state == 3;
    if (on == ticking) return;
    advance();
    ticking = on;
    lastTickMs = SystemClock.uptimeMillis();
    handler.removeCallbacks(tick);
    if (on) handler.postDelayed(tick, TICK_MS);
  }

  private void setState(int state) {
    if (this.state == state) return;
    this.state = state;
    update();
    for (c0_2.d_2 listener : listeners) listener.P(state);
  }
}
