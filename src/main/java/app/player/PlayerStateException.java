package app.player;

/**
 * Carries code "1003" and is thrown by play() in IDLE or DESTROYED.
 */
public final class PlayerStateException extends PlayerException {
  public PlayerStateException(PlayerState state) {
    K2.k_2.e(state, "state");

    super("1003", "Illegal player state: " + state);
  }
}
