// Stand-in for media3's player (plain stand-in, not media3). P.p_2 stands for the media source
// factory.
package P;

import C.E_2;

import android.content.Context;

public final class p_2 {
  private final Context context;

  public p_2(Context context) {
    this.context = context;
  }

  public z_2 b(E_2 mediaItem) {
    return new z_2(context, mediaItem);
  }
}
