// Stand-in for media3's player (plain stand-in, not media3). C.P_2 stands for the media metadata
// value.
package C;

/**
 * This class has no fields, so it holds no title or other entries, unlike media3's media metadata.
 */
public final class P_2 {}
