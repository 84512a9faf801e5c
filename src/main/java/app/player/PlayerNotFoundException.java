/*
 * Error for a call naming an id with no live player. It carries code 1001, and its message ends
 * with that id.
 */
package app.player;

import kotlin.jvm.internal.Intrinsics;

public final class PlayerNotFoundException extends PlayerException {
    public PlayerNotFoundException(Number id) {
        super("1001", "There is not audio player with " + id);
        Intrinsics.checkNotNullParameter(id, "id");
    }
}
