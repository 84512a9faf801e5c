// Stand-in for media3's player (plain stand-in, not media3). C.p0_2 stands for the timeline value.
package C;

public final class p0_2 {}
