// Stand-in for media3's player (plain stand-in, not media3). F.a_2 stands for the assertions.
package F;

public final class a_2 {
  /** Checks a state. */
  public static void g(boolean expression) {
    if (!expression) throw new IllegalStateException();
  }

  /** Checks that a state value is set and returns it. */
  public static <T> T e(T reference) {
    if (reference == null) throw new IllegalStateException();
    return reference;
  }
}
