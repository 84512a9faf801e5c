// Stand-in for media3's player (plain stand-in, not media3). P.w_2 stands for the media load data
// value.
package P;

public final class w_2 {}
