/*
 * Holds no state: one shared instance behind a private constructor.
 */
package app.player;

public final class PluginDefaults {
    public static final PluginDefaults INSTANCE = new PluginDefaults();

    private PluginDefaults() {
    }
}
