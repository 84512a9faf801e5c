// Stand-in for media3's player (plain stand-in, not media3). C.b0_2 stands for the playback
// parameters value.
package C;

/**
 * This class has no fields, so it holds no speed or pitch, unlike media3's playback parameters.
 */
public final class b0_2 {}
