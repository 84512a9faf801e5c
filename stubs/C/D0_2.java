// Stand-in for media3's player (plain stand-in, not media3). C.D0_2 stands for the video size
// value.
package C;

/**
 * This class has no fields, so it holds no width or height, unlike media3's video size.
 */
public final class D0_2 {}
