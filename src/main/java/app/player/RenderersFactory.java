package app.player;

import android.content.Context;

import J2.a_2;
import K2.l_2;

/**
 * Each d() call returns a new RenderersFactoryImpl bound to this context and player.
 */
final class RenderersFactory extends l_2 implements a_2 {
  final Context context;
  final AudioPlayer player;

  @Override
  public final RenderersFactoryImpl d() {
    return new RenderersFactoryImpl(context, player);
  }

  RenderersFactory(Context context, AudioPlayer player) {
    this.context = context;
    this.player = player;
    super(0);
  }
}
