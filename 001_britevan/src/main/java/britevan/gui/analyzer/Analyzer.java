package britevan.gui.analyzer;

import britevan.measurement.Measurement;

/**
 An interface representing an abstract analyzer, such as a spectrum analyzer.
 */
public interface Analyzer {
  /**
   * The latest measurement shown by this analyzer.
   */
  Measurement getMeasurement();

  /**
   Cleans up and releases resources used by the analyzer.
   */
  void dispose();
}
