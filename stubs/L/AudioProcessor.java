// Stand-in for media3's audio processor interface (the player's own stand-in, not media3): the
// audio sink L.P_2 runs each span of PCM through its processors in order.
package L;

import java.nio.ByteBuffer;

public interface AudioProcessor {
    /** Called before audio flows, and again whenever the source's format changes. */
    void configure(int sampleRate, int channelCount);

    /** Takes interleaved 16-bit little-endian PCM and gives what goes on to the next processor. */
    ByteBuffer process(ByteBuffer input);
}
