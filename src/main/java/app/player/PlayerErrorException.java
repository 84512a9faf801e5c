/*
 * A PlayerException whose code is always 1015, with the caller's message.
 */
package app.player;

import kotlin.jvm.internal.Intrinsics;

public final class PlayerErrorException extends PlayerException {
  public PlayerErrorException(String message) {
    Intrinsics.checkNotNullParameter(message, "message");

    super("1015", message);
  }
}
