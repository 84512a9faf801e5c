// Stand-in for media3's player (plain stand-in, not media3). C.c0_2 stands for the Player:
// b_2 its commands, c_2 its events, e_2 a position, d_2 its listener (the methods AudioPlayer
// overrides; C.e0_2 holds their no-op defaults).
package C;

import java.util.List;

/**
 * This interface declares no player methods at all, so nothing can be called on a player through
 * it, unlike media3's Player.
 */
public interface c0_2 {
  /**
   * These nested classes are empty, so they hold no commands, events or position fields, while
   * media3's counterparts do.
   */
  class b_2 {}

  class c_2 {}

  class e_2 {}

  /**
   * Every callback here is abstract, so an implementer must override all of them, whereas media3's
   * listener gives each one an empty default body.
   */
  interface d_2 {
    void Q(boolean playWhenReady, int reason);
    void z(boolean isPlaying, int playbackState);
    void D(p0_2 timeline, int reason);
    void N(E_2 mediaItem, int reason);
    void L(P_2 mediaMetadata);
    void r(S_2 metadata);
    void V(b_2 availableCommands);
    void O(c0_2 player, c_2 events);
    void k0(boolean isLoading);
    void a(boolean shuffleModeEnabled);
    void y(int repeatMode);
    void P(int playbackState);
    void K();
    void G(int repeatMode);
    void a0(s_2 error);
    void f0(Z_2 playbackException);
    void h0(Z_2 playbackException);
    void C(int reason);
    void M(e_2 oldPosition, e_2 newPosition, int reason);
    void j0(int videoScalingMode, boolean wakeMode);
    void b0(int width, int height);
    void c(D0_2 videoSize);
    void v(E.d_2 audioAttributes);
    void h(List cueGroup);
    void B(boolean value);
    void l(b0_2 parameters);
    void I(A0_2 metadata);
    void J(boolean sleepingForOffload);
  }
}
