// Stand-in for Flutter's embedding (io.flutter.embedding.engine.plugins.FlutterPlugin), which no
// registry here serves: only the members the plugins call.
package io.flutter.embedding.engine.plugins;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;

public interface FlutterPlugin {
    void onAttachedToEngine(FlutterPluginBinding binding);

    void onDetachedFromEngine(FlutterPluginBinding binding);

    /** Maps a Dart asset name to the path of the bundled file inside the app's assets. */
    interface FlutterAssets {
        String getAssetFilePathBySubpath(String subpath);
    }

    /** What the host hands a plugin when it attaches it. */
    final class FlutterPluginBinding {
        private final Context applicationContext;
        private final BinaryMessenger binaryMessenger;

        public FlutterPluginBinding(Context applicationContext, BinaryMessenger binaryMessenger) {
            this.applicationContext = applicationContext;
            this.binaryMessenger = binaryMessenger;
        }

        public Context getApplicationContext() {
            return applicationContext;
        }

        public BinaryMessenger getBinaryMessenger() {
            return binaryMessenger;
        }

        public FlutterAssets getFlutterAssets() {
            // This always puts flutter_assets/ in front of the subpath, while Flutter's binding
            // returns the FlutterAssets that the engine handed it.
            return subpath -> "flutter_assets/" + subpath;
        }
    }
}
