package app.player;

/**
 * Carries code "1015" with a message supplied by the caller.
 */
public final class PlayerErrorException extends PlayerException {
  public PlayerErrorException(String message) {
    K2.k_2.e(message, "message");

    super("1015", message);
  }
}
