/*
 * The private constructor makes INSTANCE the only instance there is.
 */
package app.player;

/**
 * Marks the end of the event stream in EventBuffer's queue.
 */
public final class EndOfStream {
  public static final EndOfStream INSTANCE = new EndOfStream();

  private EndOfStream() {
  }
}
