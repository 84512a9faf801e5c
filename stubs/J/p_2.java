// Stand-in for media3's player (plain stand-in, not media3). J.p_2 stands for the decoder reuse
// evaluation value.
package J;

public final class p_2 {}
