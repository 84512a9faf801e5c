// Stand-in for media3's player (plain stand-in, not media3). E.d_2 stands for the audio attributes
// value.
package E;

public final class d_2 {}
