/*
 * Being an IllegalArgumentException, it is also caught by any handler catching that type.
 */
package app.player;

/**
 * A required call argument is missing; Dart gets code 1016 with the message.
 */
public final class MissingArgumentException extends IllegalArgumentException {
  public MissingArgumentException(String message) {
    super(message);
  }
}
