// Stand-in for media3's player (plain stand-in, not media3). C.S_2 stands for the metadata value.
package C;

/**
 * This class has no fields, so it holds no metadata entries, unlike media3's metadata value.
 */
public final class S_2 {}
