// Stand-in for media3's player (plain stand-in, not media3). N.C_2 stands for the media codec
// selector.
package N;

public final class C_2 {}
