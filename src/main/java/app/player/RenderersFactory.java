package app.player;

import android.content.Context;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Each invoke() call returns a new RenderersFactoryImpl bound to this context and player.
 */
final class RenderersFactory extends Lambda implements Function0 {
  final Context context;
  final AudioPlayer player;

  @Override
  public final RenderersFactoryImpl invoke() {
    return new RenderersFactoryImpl(context, player);
  }

  RenderersFactory(Context context, AudioPlayer player) {
    this.context = context;
    this.player = player;
    super(0);
  }
}
