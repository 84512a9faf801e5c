/*
 * Kind of source string; the plugin rewrites only ASSET before use.
 */
package app.player;

public enum SourceType {
    ASSET,
    FILE,
    NETWORK,
}
