/*
 * Shows a two-port insertion-loss trace with a metrics panel holding the average insertion loss.
 * The constructor sizes the chart from the settings singleton's reference level and scale per
 * division, hooks listeners onto its start and stop frequency values, turns manual X range off and
 * calls init; dispose unhooks those listeners. Each measurement passed to setMeasurement recycles
 * the previous one, turns manual X range off again and rebuilds the metrics reading fields.
 */
package britevan.gui.insertionloss;

import britevan.gui.BorderWrapper;
import britevan.gui.IntegerReadingField;
import britevan.gui.ReadingField;
import britevan.gui.TabDelimitable;
import britevan.gui.analyzer.AntennaTraceAnalyzer;
import britevan.gui.analyzer.TraceChart;
import britevan.gui.metrics.MeasurementMetrics;
import britevan.measurement.CommonLossMeasurementSettings;
import britevan.measurement.Measurement;
import britevan.measurement.TwoPortInsertionLossMeasurement;
import britevan.measurement.TwoPortInsertionLossMeasurementSettings;
import britevan.util.Text;

import java.awt.Component;

class TwoPortInsertionLossAnalyzer
extends AntennaTraceAnalyzer {
  private TwoPortInsertionLossMeasurement myMeasurement;
  private InsertionLossMetrics metrics;
  /**
   * Kept in fields so dispose can remove the very same listener instances from the shared settings
   * values; until dispose runs they stay registered on the singleton.
   */
  private XStartListener xStartListener = new XStartListener();
  private XStopListener xStopListener = new XStopListener();

  public TwoPortInsertionLossAnalyzer() {
    super(
      TwoPortInsertionLossMeasurementSettings.instance().getRefLevel(),
      TwoPortInsertionLossMeasurementSettings.instance().getScaleDiv());
    metrics = new InsertionLossMetrics();
    CommonLossMeasurementSettings settings =
      TwoPortInsertionLossMeasurementSettings.instance();
    settings.getStartFrequency().addValueListener(xStartListener);
    settings.getStopFrequency().addValueListener(xStopListener);
    getChart().setManualXRange(false);
    init();
  }

  public void dispose() {
    CommonLossMeasurementSettings settings =
      TwoPortInsertionLossMeasurementSettings.instance();
    settings.getStartFrequency().removeValueListener(xStartListener);
    settings.getStopFrequency().removeValueListener(xStopListener);
    super.dispose();
  }

  public String getUncalibratedText() {
    return Text.UnNormalized;
  }

  public String getCalibratedText() {
    return Text.Normalized;
  }

  protected AverageDynamicLabel getAverageDynamicLabel() {
    return new AverageDynamicLabel(
      8,
      9);
  }

  protected Component createBottomPanel() {
    return new BorderWrapper(metrics, MeasurementMetrics.BORDER, true);
  }

  public Measurement getMeasurement() {
    return myMeasurement;
  }

  protected void setMeasurement(Measurement measurement) {
    // The previous measurement is recycled before being replaced; myMeasurement starts null, so
    // the first call skips this and getMeasurement returns null until then.
    if (myMeasurement != null) {
      myMeasurement.recycle();
    }
    TraceChart chart = getChart();
    if (chart.isManualXRange()) {
      chart.setManualXRange(false);
    }
    myMeasurement = (TwoPortInsertionLossMeasurement)measurement;
    // Fresh reading fields are built for every measurement rather than reused.
    metrics.setReadingFields(createMyReadingFields());
  }

  public MeasurementMetrics getMeasurementMetrics() {
    return metrics;
  }

  public TabDelimitable[] createReadingFields() {
    return createMyReadingFields();
  }

  private ReadingField[] createMyReadingFields() {
    // A single field, the average insertion loss in dB; createReadingFields hands out a new array
    // from this same builder on each call.
    return new ReadingField[] {
      new IntegerReadingField(
        this,
        "Average Insertion Loss",
        "dB",
        1,
        1e3,
        2)
      };
  }

  //overriden from TraceAnalyzer
  protected boolean isValidCalibration(Measurement m) {
    // The cast throws ClassCastException for any other measurement type.
    return ((TwoPortInsertionLossMeasurement) m).isValidCalibration();
  }

  //overriden from TraceAnalyzer
  protected long getSettingsXstart() {
    return TwoPortInsertionLossMeasurementSettings.instance().
      getStartFrequency().longValue();
  }

  //overriden from TraceAnalyzer
  protected long getSettingsXstop() {
    return TwoPortInsertionLossMeasurementSettings.instance().
      getStopFrequency().longValue();
  }
}
