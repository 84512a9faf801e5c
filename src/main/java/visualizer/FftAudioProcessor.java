/*
 * Taps the audio passing through. process averages each frame's channels into one sample and fills
 * a 1024-sample window that persists across buffers; each time it fills, the FFT runs and the
 * listener is called on the same thread. configure must come first, since the frame size comes
 * from channelCount, and it also discards any partial window.
 */
package visualizer;

import L.AudioProcessor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Passes 16-bit PCM on unchanged. Over each window of 1024 frames, mixed to mono and
 * Hann-windowed, it computes an FFT and hands its listener the interleaved real and imaginary
 * parts of bins 0 to 511.
 */
public final class FftAudioProcessor implements AudioProcessor {
  private static final int WINDOW = 1024;

  public interface Listener {
    void onFftCaptured(int channelCount, int sampleRate, float[] fft);
  }

  private final float[] window = new float[WINDOW];
  private int filled;
  private int sampleRate;
  private int channelCount;
  private Listener listener;

  public void setListener(Listener listener) {
    this.listener = listener;
  }

  @Override
  public void configure(int sampleRate, int channelCount) {
    this.sampleRate = sampleRate;
    this.channelCount = channelCount;
    filled = 0;
  }

  @Override
  public ByteBuffer process(ByteBuffer input) {
    // A duplicate, so reading leaves input's position alone and input can be returned untouched.
    ByteBuffer samples = input.duplicate().order(ByteOrder.LITTLE_ENDIAN);
    // A trailing partial frame is dropped, not carried over: with stereo, a 6-byte buffer gives
    // one 4-byte frame.
    while (samples.remaining() >= 2 * channelCount) {
      float sum = 0;
      for (int channel = 0; channel < channelCount; channel++) {
        sum += samples.getShort() / 32768f;
      }
      window[filled++] = sum / channelCount;
      if (filled == WINDOW) {
        filled = 0;
        Listener current = listener;
        if (current != null) current.onFftCaptured(channelCount, sampleRate, fft(window));
      }
    }
    return input;
  }

  // Iterative radix-2 FFT of the Hann-windowed samples.
  private static float[] fft(float[] samples) {
    int n = samples.length;
    double[] re = new double[n];
    double[] im = new double[n];
    for (int i = 0, j = 0; i < n; i++) {
      re[j] = samples[i] * 0.5 * (1 - Math.cos(2 * Math.PI * i / n));
      // j is i with its bits reversed
      int bit = n >> 1;
      // Adds one to j from the top bit down: clear the leading ones, then set the next zero; for n
      // = 8, j runs 0, 4, 2, 6, 1, 5, 3, 7.
      for (; (j & bit) != 0; bit >>= 1) j ^= bit;
      j |= bit;
    }
    for (int size = 2; size <= n; size <<= 1) {
      double angle = -2 * Math.PI / size;
      for (int start = 0; start < n; start += size) {
        for (int k = 0; k < size / 2; k++) {
          double wr = Math.cos(angle * k), wi = Math.sin(angle * k);
          int a = start + k, b = a + size / 2;
          double tr = re[b] * wr - im[b] * wi, ti = re[b] * wi + im[b] * wr;
          re[b] = re[a] - tr;
          im[b] = im[a] - ti;
          re[a] += tr;
          im[a] += ti;
        }
      }
    }
    float[] out = new float[n];
    // Only bins below n / 2 are kept, since a real input's upper half mirrors them; at 44100 Hz,
    // bin k sits at k * 44100 / 1024 Hz, about 43 Hz apart.
    for (int k = 0; k < n / 2; k++) {
      out[2 * k] = (float) re[k];
      out[2 * k + 1] = (float) im[k];
    }
    return out;
  }
}
