// Stand-in for media3's player (plain stand-in, not media3). N.q_2 stands for the media codec
// adapter; b_2 for its factory.
package N;

public interface q_2 {
  class b_2 {}
}
