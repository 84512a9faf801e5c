// Stand-in for media3's player (plain stand-in, not media3). L.u_2 stands for the audio sink type
// the renderers factory is handed.
package L;

public final class u_2 {}
