package app.player;

/**
 * Unchecked exception that carries a string error code alongside its message.
 */
public abstract class PlayerException extends RuntimeException {
  private final String code;

  public final String getCode() {
    return code;
  }

  public PlayerException(String code, String message) {
    K2.k_2.e(code, "code");
    K2.k_2.e(message, "message");

    super(message);
    this.code = code;
  }
}
