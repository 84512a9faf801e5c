/*
 * Keeps no state, so one instance serves any number of frames; each call returns a new 16-byte
 * array.
 */
package spectrum;

/**
 * Reduces an FFT (interleaved real and imaginary parts of the bins from 0 up to the Nyquist
 * frequency, as FftAudioProcessor gives it) to 16 equal frequency bands. Each band's level is
 * its strongest bin in decibels, from -60 dB (0) to full scale (255), as an unsigned byte.
 */
public final class SpectrumAnalyzer {
  private static final int BANDS = 16;
  private static final double RANGE_DB = 60;

  public byte[] analyze(float[] fft) {
    byte[] levels = new byte[BANDS];
    int bins = fft.length / 2;
    if (bins == 0) return levels;
    for (int band = 0; band < BANDS; band++) {
      double peak = 0;
      // Integer division sets the band edges: 512 bins give 32 per band, and with fewer than 16
      // bins some bands are empty and come out 0.
      for (int bin = band * bins / BANDS; bin < (band + 1) * bins / BANDS; bin++) {
        peak = Math.max(peak, Math.hypot(fft[2 * bin], fft[2 * bin + 1]));
      }
      // A Hann-windowed sine of amplitude a over 2 * bins samples peaks at a * bins / 2.
      double amplitude = peak * 2 / bins;
      // Amplitude 1 is 0 dB and byte 255, 0.1 is -20 dB and 170, and silence gives log10(0), minus
      // infinity, clamped to 0.
      double level = (20 * Math.log10(amplitude) + RANGE_DB) / RANGE_DB;
      levels[band] = (byte) Math.round(255 * Math.max(0, Math.min(1, level)));
    }
    return levels;
  }
}
