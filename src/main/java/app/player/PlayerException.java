/*
 * Base runtime exception carrying a string code beside its message; PlayerStateException uses 1003
 * and PlayerErrorException uses 1015.
 */
package app.player;

import kotlin.jvm.internal.Intrinsics;

public abstract class PlayerException extends RuntimeException {
  private final String code;

  public final String getCode() {
    return code;
  }

  public PlayerException(String code, String message) {
    Intrinsics.checkNotNullParameter(code, "code");
    Intrinsics.checkNotNullParameter(message, "message");

    super(message);
    this.code = code;
  }
}
