/*
 * Draws a bar chart of the three strongest pilots from an over-air CDMA measurement. Each slot
 * gets a red bar whose height follows the pilot's power, a cyan decibel label just above the bar,
 * and a yellow PN-offset number below the chart. A cyan line joins that number to the bottom of
 * the bar. setMeasurement pins the vertical range to fixed values, and getChartInsets reserves
 * room at the top for the value labels.
 */
package britevan.gui.cdma;

import britevan.gui.DecibelStrategy;
import britevan.gui.NumberFieldStrategy;
import britevan.gui.analyzer.BarChart;
import britevan.gui.analyzer.TraceChart;
import britevan.measurement.TraceMeasurement;
import britevan.measurement.cdma.CdmaOverAirMeasurement;
import britevan.util.Resources;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

public class CdmaTopNChart extends BarChart {


	private static final int TOP_OF_BAR_SPACE = 2;
	/**
	 * Formats power in decibels with zero decimal places.
	 */
	private static final NumberFieldStrategy powerValDisplayStrategy = new DecibelStrategy(0);
	private final Resources topNRes = Resources.getResources("britevan.gui.cdma.topn");

	private static final int newPowerScaling = -30000; // fixed bottom of the vertical range
	private static final int defChartPowerScaling = 0; // fixed top of the vertical range

	public void setMeasurement(TraceMeasurement measurement) {
		super.setMeasurement(measurement);

		// Overrides whatever range the parent set, so every measurement is drawn against the same
		// fixed scale.
		setVerticalRange(defChartPowerScaling, newPowerScaling);
	}

	protected Font getXAxisFont() {
		return new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 12 );
	}

	protected int getXAxisRows() {
		return 2;
	}

	protected int getSlotCount() {
		return 3;
	}

	protected int getSlotSpacing() {
		return 6;
	}

	protected void drawTrace(Graphics g, int leftX, int topY, int w, int h) {
	  CdmaOverAirMeasurement meas = (CdmaOverAirMeasurement) getMeasurement();
	  int[] topN = meas.getTopNPilotsValues();
	  int topW = getYTop();
	  int bottomW = getYBottom();
	  int chartRange = bottomW - topW;
	  // Returns early when the height or the range is zero, which also prevents a division by zero
	  // in topAdjust.
	  if ((h == 0) || (chartRange == 0)) return;
	  g.setFont(topNRes.getFont("label.smallfont"));
	  FontMetrics fmtr = g.getFontMetrics();
	  int barWidth = getUnitBarWidth();
	  int labelBottomInset = getBarTopLabelInset();
	  // Always draws exactly three slots, so both getTopNPilotsValues and getTopPnOffsets must
	  // hold at least three entries.
	  for (int x = leftX, i = 0; i < 3; x += (barWidth + getSlotSpacing()), i++) {
		// Maps a value to its pixel offset from the top of the plot. For example, with top 0,
		// bottom -30000, a value of -6000 and h of 200, the result is (-6000 - 0) * 200 / -30000 =
		// 40. The bar then fills the lower 160 pixels.
		int topAdjust = ((topN[i] - topW) * h) / chartRange;
		g.setColor(Color.red);
		g.fillRect(x, topY + topAdjust, barWidth, h - topAdjust);
		String[] color95PvalText = new String[2];
		powerValDisplayStrategy.formatWithUnits(topN[i], color95PvalText);
		// Bottom line for the value label, set two pixels above the top of the bar.
		int spaceAroundText = topY + topAdjust - TOP_OF_BAR_SPACE; //2 px off top of the box
		g.setColor(Color.cyan);
		TraceChart.drawCenteredStringsBottomJustified(g, x, spaceAroundText, barWidth, color95PvalText,
														topY - labelBottomInset, topY + h);
		String color775PNVal = Integer.toString(meas.getTopPnOffsets()[i]);
		// Gives 1, 2 and 3 for the three slots, so each PN label sits one text ascent lower than
		// the one before. This staggering keeps neighbouring labels from overlapping.
		int pnOffsetPixelOffset = i%3+1;
		int xCoordShow = x + (barWidth - fmtr.stringWidth(color775PNVal)) / 2;
		int yCoordShow = topY + h + (fmtr.getAscent() * pnOffsetPixelOffset) + 1;
		int xCoordArrow = x + (barWidth >> 1); //HALF barWidth
		// The connector runs from one pixel below the plot down to the top of the PN label's text.
		g.drawLine(xCoordArrow, topY + h + 1, xCoordArrow, yCoordShow - fmtr.getAscent());
		g.setColor(Color.yellow);
		g.drawString(color775PNVal, xCoordShow, yCoordShow);
	  }
	}

	protected void getChartInsets (Insets insets) {
		super.getChartInsets (insets);
		// Reserves one line height plus one ascent of the axis font above the plot, which is the
		// space the bar-top value labels can use.
		insets.top = getBarTopLabelInset();

	}

	private int getBarTopLabelInset() {
		final FontMetrics fmtr = getFontMetricsForFont(getXAxisFont());
		return fmtr.getHeight() + fmtr.getAscent();
	}
}
