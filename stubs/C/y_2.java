// Stand-in for media3's player (plain stand-in, not media3). C.y_2 stands for the format value.
package C;

public final class y_2 {}
