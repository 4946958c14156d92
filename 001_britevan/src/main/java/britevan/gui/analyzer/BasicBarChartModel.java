package britevan.gui.analyzer;

import britevan.measurement.TraceMeasurement;

import java.awt.Color;
import java.awt.Image;

public interface BasicBarChartModel {
  /**
   * Bar count; all index arguments must be from zero to one less than this.
   */
  int getNumBars();

  /**
   The bar height value.
   @param index The bar index, at least zero and less than getNumBars().
   @return The value of the bar.
   */
  int getValue(int index);

  /**
   * Inactive bars keep their slot and label but draw no bar, mask or value.
   */
  boolean isActive(int index);

  /**
   The bar color.
   @param index The bar index, at least zero and less than getNumBars().
   @return A non-null color.
   */
  Color getColor(int index);

  /**
   The bar label.
   @param index The bar index, at least zero and less than getNumBars().
   @return A non-null String.
   */
  String getLabel(int index);

  /**
   An optional image shown on the bottom on the bar.
   @param index The bar index, at least zero and less than getNumBars().
   @return An image or null.
   */
  Image getBottomOfBarImage(int index);

  /**
   The value's unit.
   @return A non-null value.
   */
  String getValueUnits();

  /**
   * Called by the chart before label refresh, so labels and colors reflect the new measurement.
   */
  void setMeasurement(TraceMeasurement tm);
}
