// Stand-in for media3's player (plain stand-in, not media3). C.s_2 stands for the device info
// value.
package C;

public final class s_2 {}
