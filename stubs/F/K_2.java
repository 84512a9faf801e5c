// Stand-in for media3's player (plain stand-in, not media3). F.K_2 stands for the utilities; a is
// the SDK level.
package F;

import android.os.Build;

public final class K_2 {
  public static final int a = Build.VERSION.SDK_INT;
}
