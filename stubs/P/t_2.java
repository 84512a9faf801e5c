// Stand-in for media3's player (plain stand-in, not media3). P.t_2 stands for the load event info
// value.
package P;

public final class t_2 {}
