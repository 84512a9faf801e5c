/*
 * Thrown for an illegal player state, with code 1003 and a message naming that state.
 */
package app.player;

import kotlin.jvm.internal.Intrinsics;

public final class PlayerStateException extends PlayerException {
  public PlayerStateException(PlayerState state) {
    Intrinsics.checkNotNullParameter(state, "state");

    super("1003", "Illegal player state: " + state);
  }
}
