package app.player;

import J2.a_2;
import K2.l_2;

import spectrum.SpectrumAnalyzer;

/**
 * A shared instance; each d() call returns a new SpectrumAnalyzer.
 */
final class AnalyzerFactory extends l_2 implements a_2 {
  public static final AnalyzerFactory INSTANCE = new AnalyzerFactory();

  @Override
  public final SpectrumAnalyzer d() {
    return new SpectrumAnalyzer();
  }

  AnalyzerFactory() {
    super(0);
  }
}
