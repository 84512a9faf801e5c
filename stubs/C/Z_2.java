// Stand-in for media3's player (plain stand-in, not media3). C.Z_2 stands for the playback error;
// its message is the cause's toString().
package C;

/**
 * Keeps only the cause; there is no error code or timestamp, both of which media3's playback
 * exception carries.
 */
public final class Z_2 extends Exception {
  public Z_2(Throwable cause) {
    super(cause);
  }
}
