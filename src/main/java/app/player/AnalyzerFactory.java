package app.player;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import spectrum.SpectrumAnalyzer;

/**
 * A shared instance; each invoke() call returns a new SpectrumAnalyzer.
 */
final class AnalyzerFactory extends Lambda implements Function0 {
  public static final AnalyzerFactory INSTANCE = new AnalyzerFactory();

  @Override
  public final SpectrumAnalyzer invoke() {
    return new SpectrumAnalyzer();
  }

  AnalyzerFactory() {
    super(0);
  }
}
