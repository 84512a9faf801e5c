// Stand-in for media3's player (plain stand-in, not media3). L.s_2 stands for the audio renderer
// event listener.
package L;

public final class s_2 {}
