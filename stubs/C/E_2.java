// Stand-in for media3's player (plain stand-in, not media3). C.E_2 stands for the media item.
package C;

public final class E_2 {
  public final String uri;

  private E_2(String uri) {
    this.uri = uri;
  }

  /**
   * Only stores the string; no Uri is parsed and no other media item fields exist.
   */
  public static E_2 e(String uri) {
    return new E_2(uri);
  }
}
