/*
 * Turns an asset name from Dart into the engine's file path for that asset, using the plugin
 * binding's asset lookup. The plugin stores it as a one-argument function and applies it to ASSET
 * sources only.
 */
package app.player;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class AssetPathResolver extends Lambda implements Function1 {
    final FlutterPlugin.FlutterPluginBinding binding;

    AssetPathResolver(FlutterPlugin.FlutterPluginBinding binding) {
        super(1);
        this.binding = binding;
    }

    public final String resolveAssetPath(String asset) {
        Intrinsics.checkNotNullParameter(asset, "asset");
        String subpath = binding.getFlutterAssets().getAssetFilePathBySubpath(asset);
        Intrinsics.checkNotNullExpressionValue(subpath, "getAssetFilePathBySubpath(...)");
        return subpath;
    }

    @Override // kotlin.jvm.functions.Function1
    public Object invoke(Object obj) {
        // Function1 entry point: the argument must be a String, or the cast throws
        // ClassCastException.
        return resolveAssetPath((String) obj);
    }
}
