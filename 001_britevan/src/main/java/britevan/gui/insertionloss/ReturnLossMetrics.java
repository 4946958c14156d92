/*
 * Lays out a grid of return-loss readings: Best and Worst column headers, Frequency, Return Loss
 * and SWR row headers, and six dynamic labels whose formatValue overrides turn indexed integer
 * readings of a ReturnLossMeasurement into text. setupMetrics places everything through the single
 * inherited gbc, so each component takes whatever constraint fields earlier steps left set. The
 * order of the assignments therefore decides where each component lands and how it is sized.
 */
package britevan.gui.insertionloss;

import britevan.gui.DynamicLabel;
import britevan.gui.ELabel;
import britevan.gui.FrequencyStrategy;
import britevan.gui.NumberFieldStrategy;
import britevan.gui.metrics.GridBagMeasurementMetrics;
import britevan.measurement.Measurement;
import britevan.measurement.ReturnLossMeasurement;
import britevan.util.Text;
import britevan.util.UIHelper;

import java.awt.GridBagConstraints;
import java.awt.Insets;

class ReturnLossMetrics extends GridBagMeasurementMetrics {
  final static NumberFieldStrategy frequencyStrategy =
    new FrequencyStrategy();

  protected void setupMetrics() {
    // ==============================
    // Column Headers

    // Best
    gbc.gridx = 1;
    // Row 0 holds the column headers and row 1 is never filled, so row headers and values start at
    // row 2.
    gbc.gridy = 0;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    // The Worst header placed next reuses these insets, anchor and fill; only gridx changes.
    gbc.insets = new Insets(0, 80, 0, 5);
    placeComponent(
      gridBag,
      gbc,
      new ELabel(Text.Best, labelColor, labelFont,
        4, 2));

    // Worst
    gbc.gridx = 2;
    placeComponent(
      gridBag,
      gbc,
      new ELabel(Text.Worst, labelColor, labelFont,
        4, 2));

    // ==============================
    // Row Headers

    // Frequency
    gbc.insets = new Insets(0, 36, 0, 32);
    // Fill stays HORIZONTAL from the column headers while anchor switches to WEST.
    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.anchor = GridBagConstraints.WEST;
    placeComponent(
      gridBag,
      gbc,
      new ELabel(Text.Frequency, labelColor, labelFont));

    // Return Loss
    gbc.gridy = 3;
    placeComponent(
      gridBag,
      gbc,
      new ELabel(Text.Return_Loss, labelColor, labelFont));

    // Standing Wave Ratio
    gbc.gridy = 4;
    placeComponent(
      gridBag,
      gbc,
      new ELabel(Text.SWR, labelColor, labelFont));


    // ==============================
    // Data Fields
    gbc.insets = new Insets(0, 0, 0, 0);
    // Zero insets and the WEST anchor carry into all six value labels, which go in column 1 under
    // Best and column 2 under Worst.
    gbc.gridx = 1;

    // Best Frequency
    gbc.gridy = 2;
    placeComponent(
      gridBag,
      gbc,
      addLabel(
        new DynamicLabel(4, valueColor, valueFont) {
          protected String formatValue(Measurement m) {
            // The cast throws ClassCastException if any other Measurement type reaches one of the
            // formatValue overrides here.
            ReturnLossMeasurement rlm = (ReturnLossMeasurement)m;
            // Multiplying by 1000L makes this long arithmetic, so a reading of 3000000 yields
            // 3000000000 instead of overflowing int.
            return frequencyStrategy.format(
              rlm.getIntegerReadingValue(2)*1000L);
          }
        }));

    // Best Return Loss
    gbc.gridy = 3;
    placeComponent(
      gridBag,
      gbc,
      addLabel(
        new DynamicLabel(4, valueColor, valueFont) {
          protected String formatValue(Measurement m) {
            ReturnLossMeasurement rlm = (ReturnLossMeasurement)m;
            // Return loss is formatted with argument 1 and a " dB" suffix; the SWR labels use
            // argument 2 and no unit.
            return UIHelper.formatFixed(
                   rlm.getIntegerReadingValue(3), 1) + " dB";
          }
        }));

    // Best SWR
    gbc.gridy = 4;
    placeComponent(
      gridBag,
      gbc,
      addLabel(
        new DynamicLabel(4, valueColor, valueFont) {
          protected String formatValue(Measurement m) {
            return UIHelper.formatFixed(
                   ((ReturnLossMeasurement)m).getIntegerReadingValue(4), 2);
          }
        }));

    // Worst Frequency
    gbc.gridx = 2;
    // gridy goes back to 2 because the Best SWR label left it at 4.
    gbc.gridy = 2;
    placeComponent(
      gridBag,
      gbc,
      addLabel(
        new DynamicLabel(4, valueColor, valueFont) {
          protected String formatValue(Measurement m) {
            ReturnLossMeasurement rlm = (ReturnLossMeasurement)m;
            return frequencyStrategy.format(
              rlm.getIntegerReadingValue(5)*1000L);
          }
        }));

    // Worst Return Loss
    gbc.gridy = 3;
    placeComponent(
      gridBag,
      gbc,
      addLabel(
        new DynamicLabel(4, valueColor, valueFont) {
          protected String formatValue(Measurement m) {
            ReturnLossMeasurement rlm = (ReturnLossMeasurement)m;
            return UIHelper.formatFixed(
                   rlm.getIntegerReadingValue(6), 1) + " dB";
          }
        }));

    // Worst SWR
    gbc.gridy = 4;
    placeComponent(
      gridBag,
      gbc,
      addLabel(
        new DynamicLabel(4, valueColor, valueFont) {
          protected String formatValue(Measurement m) {
            return UIHelper.formatFixed(
                   ((ReturnLossMeasurement)m).getIntegerReadingValue(7), 2);
          }
        }));
  }
}
