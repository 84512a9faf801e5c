// Stand-in for media3's player (plain stand-in, not media3). L.P_2 stands for the default audio
// sink: it runs the PCM it is given through its processors in order; f_2 is its builder.
package L;

import android.content.Context;

import java.nio.ByteBuffer;

public final class P_2 {
  private final AudioProcessor[] processors;

  private P_2(AudioProcessor[] processors) {
    this.processors = processors;
  }

  /** Called when a source is prepared. */
  public void configure(int sampleRate, int channelCount) {
    for (AudioProcessor p : processors) p.configure(sampleRate, channelCount);
  }

  /** Takes a span of interleaved 16-bit little-endian PCM. */
  public void write(ByteBuffer pcm) {
    for (AudioProcessor p : processors) pcm = p.process(pcm);
  }

  public static final class f_2 {
    private AudioProcessor[] processors = {};

    public f_2(Context context) {}

    public f_2 i(AudioProcessor... processors) {
      this.processors = processors;
      return this;
    }

    public P_2 g() {
      return new P_2(processors);
    }
  }
}
