// Stand-in for media3's player (plain stand-in, not media3). J.o_2 stands for the decoder counters
// value.
package J;

public final class o_2 {}
