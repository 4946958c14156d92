/*
 * Abstract Swing component that paints a bordered grid with optional axis labels and leaves
 * drawing of the trace itself to subclasses. On each paint it builds the grid rectangle from the
 * subclass insets and the label margins, draws grid lines produced by pluggable GridType
 * enumerations, and then calls drawTrace with that rectangle shrunk by the border. Dynamic labels
 * are painted on top last. The horizontal range comes from manually set start and stop values or,
 * when the manual flag is off, from the current measurement, so a measurement must be set before
 * the range getters or the X grid are used. The axis strategies format a value into a two-element
 * array, where index 0 is the label text and index 1 is the units text.
 */
package britevan.gui.analyzer;

import britevan.gui.DynamicLabel;
import britevan.gui.FrameRateMonitor;
import britevan.gui.NumberFieldStrategy;
import britevan.gui.marker.Marker;
import britevan.measurement.TraceMeasurement;
import britevan.util.Conversion;
import britevan.util.Conversions;
import britevan.util.FastMath;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Draws a chart with grid and control of horizontal range. Trace drawing is
 * left to subclasses via {@link #drawTrace}.
 */
public abstract class TraceChart extends JComponent {

	/**
	 * Read once when the class loads; only the exact string "true" in the showfps system property
	 * turns on the frame rate overlay.
	 */
	private final static boolean SHOWFPS = "true".equals(System
			.getProperty("showfps"));

	/**
	 * Subtracted once on each side of the grid before the remaining area is handed to drawTrace.
	 */
	protected static final int GRID_BORDER_WIDTH = 1;

	public final static int DEFAULT_HORIZONTAL_GRID_DIVISIONS = 10;

	private final static int SPACE_ABOVE_XAXIS_LABELS = 2;

	/**
	 * The same font measures the margins and draws the grid labels, which keeps the reserved space
	 * consistent with what is painted.
	 */
	private final Font labelFont = new Font("SansSerif", Font.PLAIN, 9);

	protected TraceMeasurement measurement;

	private FrameRateMonitor fpsMonitor;

	/**
	 * Holds ChartLabel entries that are painted in insertion order, so later labels overlay
	 * earlier ones; getDynamicLabels hands out this same Vector.
	 */
	private Vector dynamicLabels = new Vector();

	/**
	 * Value range mapped onto the grid height, with yTop at the top pixel row; it feeds
	 * EvenYDivisions and drawThresholdLine.
	 */
	private int yTop;
	private int yBottom;

	private boolean manualXRange;
	private long xStart;
	private long xStop;

	private boolean drawGridX;
	private boolean drawGridY;
	private boolean drawXAxisLabels;
	private boolean drawYAxisLabels;

	private NumberFieldStrategy xAxisStrategy;
	private NumberFieldStrategy yAxisStrategy;

	private Conversion xAxisConversion = Conversions.identity();

	private Color gridColor;

	private Insets insets;

	private Marker[] markers;

	protected TraceChart() {
		setBackground(Color.black);
		if (SHOWFPS)
			fpsMonitor = new FrameRateMonitor();
	}

	public void addDLabel(DynamicLabel label, int x, int y, Color color) {
		ChartLabel cl = new ChartLabel();
		cl.setdLabel(label);
		cl.setxPos(x);
		cl.setyPos(y);
		dynamicLabels.addElement(cl);
	}

	public int dynamicLabelCount() {
		return dynamicLabels.size();
	}

	public void setVerticalRange(int yTop, int yBottom) {
		this.yTop = yTop;
		this.yBottom = yBottom;
	}

	protected int getYTop() {
		return yTop;
	}

	protected int getYBottom() {
		return yBottom;
	}

	public boolean isManualXRange() {
		return manualXRange;
	}

	public void setManualXRange(boolean manualXRange) {
		this.manualXRange = manualXRange;
	}

	public void setXStart(long xStart) {
		this.xStart = xStart;
	}

	public void setXStop(long xStop) {
		this.xStop = xStop;
	}

	public long getXStart() {
		return manualXRange ? xStart : measurement.getTraceStartValue();
	}

	public long getXStop() {
		return manualXRange ? xStop : measurement.getTraceStopValue();
	}

	public long getConvertedXStart() {
		return xAxisConversion.convert(getXStart());
	}

	public long getConvertedXStop() {
		return xAxisConversion.convert(getXStop());
	}

	protected int getXStartTraceIndex() {
		return indexOfValueInTrace(getXStart());
	}

	protected int getXStopTraceIndex() {
		return indexOfValueInTrace(getXStop());
	}

	/**
	 * Maps a value in the measurement's range linearly onto a trace index, multiplying before
	 * dividing to keep precision. For example, start 0, stop 1000, length 101 and value 250 give
	 * 250*100/1000 = 25. Equal start and stop values divide by zero.
	 */
	private int indexOfValueInTrace(long xValue) {
		return (int) ((xValue - measurement.getTraceStartValue())
				* (measurement.getTraceLength() - 1) / (measurement
				.getTraceStopValue() - measurement.getTraceStartValue()));
	}

	public void setMeasurement(TraceMeasurement measurement) {
		this.measurement = measurement;
		// Pushes the new measurement to the DynamicLabel inside every registered ChartLabel.
		updateDynamicLabelsForMeasurement();
	}

	private void updateDynamicLabelsForMeasurement() {
		Vector labels = new Vector();
		for (int i = 0; i < dynamicLabels.size(); i++) {
			ChartLabel chartLabel = (ChartLabel) dynamicLabels.elementAt(i);
			labels.addElement(chartLabel.getdLabel());
		}
		DynamicLabel.updateLabelsForMeasurement(labels, measurement);
	}

	protected TraceMeasurement getMeasurement() {
		return measurement;
	}

	public final void paintComponent(Graphics g) {
		final Dimension size = getSize();
		final int width = size.width;
		final int height = size.height;
		// A zero-sized component has nothing to paint, and returning here also keeps the later
		// grid arithmetic away from negative sizes.
		if (width <= 0 || height <= 0)
			return;
		draw(g, width, height);
	}

	/**
	 * Paint order matters: the chart goes first, then the optional fps overlay, then the labels,
	 * so the labels stay visible above the trace.
	 */
	private void draw(Graphics g, int width, int height) {
		drawChart(g, 0, 0, width, height);

		if (SHOWFPS)
			fpsMonitor.paint(g, 10, 32);

		for (int i = 0; i < dynamicLabels.size(); i++) {
			ChartLabel chartLabel = (ChartLabel) dynamicLabels.elementAt(i);
			int x = chartLabel.getxPos();
			int y = chartLabel.getyPos();
			// Each label paints at its own origin; translating back restores the Graphics for the
			// next label.
			g.translate(x, y);
			chartLabel.getdLabel().paintComponent(g);
			g.translate(-x, -y);

		}
	}
	

	private void drawChart(Graphics g, int x, int y, int width, int height) {
		if (!isChartDrawable()) {
			return;
		}
		
		// Insets are rebuilt on every paint, so any change in what a subclass reports takes effect
		// immediately.
		checkInsets();

		final int gridTopMargin = getGridTopMargin();
		final int gridBottomMargin = getGridBottomMargin();
		final int gridLeftMargin = getGridLeftMargin();
		final int gridRightMargin = getGridRightMargin();

		final int gridX = x + gridLeftMargin + insets.left;
		final int gridY = y + gridTopMargin + insets.top;
		// Example: width 400, zero insets, left margin 30 and right margin 10 give a grid 360
		// pixels wide starting at x = 30.
		final int gridWidth = width - insets.left - insets.right
				- gridLeftMargin - gridRightMargin;
		final int gridHeight = height - insets.top - insets.bottom
				- gridTopMargin - gridBottomMargin;

		drawGrid(g, gridX, gridY, gridWidth, gridHeight);

		// The trace area excludes the one-pixel border on every side, so the trace never
		// overwrites the frame.
		if (measurement != null) {
			drawTrace(g, gridX + GRID_BORDER_WIDTH, gridY + GRID_BORDER_WIDTH,
					gridWidth - 2 * GRID_BORDER_WIDTH, gridHeight
							- 2 * GRID_BORDER_WIDTH);
		}
	}
	
	protected boolean isChartDrawable() {
		return true;
	}

	/**
	 * Returns a fresh copy so callers cannot alter the insets the chart uses.
	 */
	public Insets getInsets() {
		checkInsets();
		return new Insets(insets.top, insets.left, insets.bottom, insets.right);
	}

	public boolean isDrawGridY() {
		return drawGridY;
	}

	public void setDrawGridY(boolean drawGridY) {
		this.drawGridY = drawGridY;
	}

	public boolean isDrawGridX() {
		return drawGridX;
	}

	public void setDrawGridX(boolean drawGridX) {
		this.drawGridX = drawGridX;
	}

	public Color getGridColor() {
		return gridColor;
	}

	public void setGridColor(Color gridColor) {
		this.gridColor = gridColor;
	}

	public boolean isDrawXAxisLabels() {
		return drawXAxisLabels;
	}

	public void setDrawXAxisLabels(boolean drawXAxisLabels) {
		this.drawXAxisLabels = drawXAxisLabels;
	}

	public boolean isDrawYAxisLabels() {
		return drawYAxisLabels;
	}

	public void setDrawYAxisLabels(boolean drawYAxisLabels) {
		this.drawYAxisLabels = drawYAxisLabels;
	}

	/**
	 * Sample text whose width sizes the left margin; a Y label wider than this extends past the
	 * component's left edge.
	 */
	private String widestYAxisString = "-999.9";

	public void setWidestYAxisString(String widestYAxisString) {
		this.widestYAxisString = widestYAxisString;
	}

	protected Dimension getTraceCanvasSize() {
		// getSize returns a new Dimension, so shrinking it in place leaves the component
		// untouched.
		Dimension result = getSize();
		result.width -= getGridLeftMargin() + getGridRightMargin()
				+ 2 * GRID_BORDER_WIDTH;
		result.height -= getGridTopMargin() + getGridBottomMargin()
				+ 2 * GRID_BORDER_WIDTH;
		return result;
	}

	private int getGridLeftMargin() {
		int result = 0;
		if (drawYAxisLabels) {
			result += getFontMetrics(labelFont).stringWidth(widestYAxisString)
					+ Y_AXIS_LABEL_PADDING;
		}
		return result;
	}

	/**
	 * X labels are centred on their grid lines, so half the width of the formatted stop value is
	 * reserved to keep the last label inside the component.
	 */
	private int getGridRightMargin() {
		if (drawXAxisLabels) {
			final FontMetrics fontMetrics = getFontMetrics(labelFont);
			final String[] tmp = new String[2];
			xAxisStrategy.formatWithUnits(xAxisConversion.convert(getXStop()),
					tmp);
			return fontMetrics.stringWidth(tmp[0]) / 2;
		} else {
			return 0;
		}
	}

	private int getGridTopMargin() {
		int result = 0;
		if (drawYAxisLabels) {
			final FontMetrics fontMetrics = getFontMetrics(labelFont);
			// Half an ascent lets the top Y label sit centred on the top border line, and one more
			// ascent makes room for the units line drawn above it.
			result += (fontMetrics.getAscent() / 2) + fontMetrics.getAscent();
		}
		return result;
	}

	private int getGridBottomMargin() {
		int result = 0;
		if (drawYAxisLabels || drawXAxisLabels) {
			final FontMetrics fontMetrics = getFontMetrics(labelFont);
			if (drawYAxisLabels) {
				result = fontMetrics.getAscent() / 2;
			}
			if (drawXAxisLabels) {
				// The bottom margin is the larger of the two needs: half an ascent for a Y label
				// centred on the bottom line, or a full text line plus the gap for X labels.
				result = Math.max(fontMetrics.getHeight()
						+ SPACE_ABOVE_XAXIS_LABELS, result);
			}
		}
		return result;
	}

	// Pixels between the y axis labels and the left edge of the grid
	private static final int Y_AXIS_LABEL_PADDING = 2;

	protected void drawGrid(Graphics g, int x, int y, int width, int height) {
		// Draw grid
		g.setColor(gridColor);

		// drawRect covers width+1 by height+1 pixels, so decrementing keeps the border inside the
		// given area.
		width--;
		height--;
		g.drawRect(x, y, width, height); // border

		final int xRight = x + width;
		final int yBottom = y + height;

		g.setFont(labelFont);
		final FontMetrics fontMetrics = g.getFontMetrics();

		final String[] tmp = new String[2];

		if (drawGridY) {
			boolean first = true;
			String prevLabel = "";

			final Enumeration en = yGridType.gridLines(new Dimension(width,
					height));
			while (en.hasMoreElements()) {
				final GridLine gridLine = (GridLine) en.nextElement();

				final int gridLabelY = y + gridLine.pixel;

				// grid before text
				if ((gridLine.pixel > 0) && gridLine.pixel < (height - 1)) {
					g.setColor(gridColor);
					g.drawLine(x, gridLabelY, xRight, gridLabelY);
				}

				// draw label
				if (drawYAxisLabels) {
					yAxisStrategy.formatWithUnits(gridLine.value, tmp);
					final String label = tmp[0];

					// Neighbouring values that format to the same text are labelled once; the grid
					// line itself is still drawn.
					if (label.equals(prevLabel) == false) {
						prevLabel = label;
						g.setColor(Color.white);

						// Placing the baseline half an ascent below the line centres the text
						// vertically on it.
						final int textBaseY = gridLabelY
								+ (fontMetrics.getAscent() / 2);

						// Only the first Y line gets the units text, placed one ascent above its
						// label and right-aligned to the same edge.
						if (first) {
							int offset = x - fontMetrics.stringWidth(tmp[1])
									- Y_AXIS_LABEL_PADDING;
							g.drawString(tmp[1], offset, textBaseY
									- fontMetrics.getAscent());
						}

						int offset = x - fontMetrics.stringWidth(label)
								- Y_AXIS_LABEL_PADDING;
						g.drawString(label, offset, textBaseY);
					}
				}

				first = false;
			}
		}

		if (drawGridX) {
			boolean first = true;
			String prevLabel = "";
			final Enumeration en = xGridType.gridLines(new Dimension(width,
					height));
			while (en.hasMoreElements()) {
				final GridLine gridLine = (GridLine) en.nextElement();

				int gridLabelX = x + gridLine.pixel;

				// vertical lines
				if (gridLine.pixel > 0 && gridLine.pixel < (width - 1)) {
					g.setColor(gridColor);
					g.drawLine(gridLabelX, y, gridLabelX, yBottom);
				}

				if (drawXAxisLabels) {
					// labels below chart
					xAxisStrategy.formatWithUnits(gridLine.value, tmp);
					String label = tmp[0];
					if (label.equals(prevLabel) == false) {
						prevLabel = label;
						g.setColor(Color.white);
						int labelWidth = fontMetrics.stringWidth(label);

						// The units are appended after labelWidth is measured, so the first label
						// is centred on its number alone.
						if (first) {
							label += " " + tmp[1];
						}

						g
								.drawString(label, gridLabelX - labelWidth / 2,
										yBottom + fontMetrics.getHeight()
												+ SPACE_ABOVE_XAXIS_LABELS);
					}
				}

				first = false;
			}
		}
	}

	/**
	 * A grid line's value in axis units, together with its pixel offset from the grid origin.
	 */
	public static class GridLine {
		final long value;
		final int pixel;

		public GridLine(long value, int pixel) {
			this.value = value;
			this.pixel = pixel;
		}
	}

	public interface GridType {
		Enumeration gridLines(Dimension chartArea);
	}

	private GridType xGridType = new EvenXDivisions(
			DEFAULT_HORIZONTAL_GRID_DIVISIONS);
	private GridType yGridType = new EvenYDivisions(
			DEFAULT_HORIZONTAL_GRID_DIVISIONS);

	public void setXGridType(GridType xGridType) {
		this.xGridType = xGridType;
	}

	public void setYGridType(GridType yGridType) {
		this.yGridType = yGridType;
	}

	/**
	 * Maps a converted X value onto pixels 0 to width-1 across the converted range. For example,
	 * start 0, stop 1000 and width 501 place value 250 at 250*500/1000 = 125.
	 */
	public GridLine newXGridLineByValue(long value, int width) {
		final long startValue = getConvertedXStart();
		final int pixel = (int) ((value - startValue) * (width - 1) / (getConvertedXStop() - startValue));
		return new GridLine(value, pixel);
	}

	public abstract class EvenDivisions implements GridType {

		private final int divisions;

		public EvenDivisions(int divisions) {
			this.divisions = divisions;
		}

		public Enumeration gridLines(final Dimension chartArea) {
			return new Enumeration() {
				private int nextLine = 0;

				public boolean hasMoreElements() {
					return nextLine <= divisions;
				}

				public Object nextElement() {
					final int pixel = nextLine
							* (getScreenDimension(chartArea) - 1) / divisions;
					final long value;
					final long x1 = getX1();
					value = x1 + nextLine * (getX2() - x1) / divisions;
					nextLine++;
					return new GridLine(value, pixel);
				}
			};
		}

		protected abstract int getScreenDimension(Dimension size);

		protected abstract long getX1();

		protected abstract long getX2();
	}

	/**
	 * Inner (non-static) class, since it reads the enclosing chart's current X range on every
	 * line.
	 */
	public class EvenXDivisions extends EvenDivisions {

		public EvenXDivisions(int divisions) {
			super(divisions);
		}

		protected int getScreenDimension(Dimension size) {
			return size.width;
		}

		protected long getX1() {
			return getXStart();
		}

		protected long getX2() {
			return getXStop();
		}
	}

	/**
	 * Uses yTop and yBottom as the endpoints, so values run from top to bottom in pixel order.
	 */
	public class EvenYDivisions extends EvenDivisions {
		public EvenYDivisions(int divisions) {
			super(divisions);
		}

		protected int getScreenDimension(Dimension size) {
			return size.height;
		}

		protected long getX1() {
			return getYTop();
		}

		protected long getX2() {
			return getYBottom();
		}
	}

	/**
	 * Places X lines at steps of a computed resolution, starting from FastMath.ceil of the
	 * converted start and stopping once the converted stop is passed.
	 */
	public class MajorXDivisions implements GridType {

		public Enumeration gridLines(final Dimension size) {
			return new Enumeration() {
				private int offset;
				private int resolution;

				private long value; // value of next line
				// The converted range is captured when each enumeration is created, so range
				// changes apply on the next gridLines call.
				private long startValue = getConvertedXStart();
				private long stopValue = getConvertedXStop();

				{
					computeOffsetAndResolution();
					value = FastMath.ceil(startValue, resolution)
							+ offset;
				}

				public boolean hasMoreElements() {
					return value <= stopValue;
				}

				public Object nextElement() {
					final GridLine line = newXGridLineByValue(value, size.width);
					value += resolution;
					return line;
				}

				/**
				 * Compute the spacing between grid lines, aiming for between
				 * 5 and 15 lines across the span. The offset is always zero.
				 */
				private void computeOffsetAndResolution() {
					// The plus one counts both endpoints of the span.
					final long span = stopValue - startValue + 1;

					final int m = (int) Math.pow(10.0,
							(int) FastMath.float_log10(span) - 1);

					final int maxGridLines = 15;
					final int minGridLines = 5;

					final int[] multipliers = new int[] {2,5,10,25,50,100};

					// The first loop widens the step while there would be more than 15 lines. For
					// example, with m 10 and span 1001, 100 lines go to 20, 50 lines go to 50, 20
					// lines go to 100, and 10 lines stop the loop.
					int div = m;
					for (int i = 0; i < multipliers.length; i++) {
						if ((div > 0) && ((int) (span / div) > maxGridLines)) {
							div = m * multipliers[i];
						} else {
							break;
						}
					}
					// The second loop divides m, not the current div, so it only tightens when the
					// first loop left div at m. An integer division below 1 yields 0, which stops
					// the loop and falls back to 1.
					for (int i = 0; i < multipliers.length; i++) {
						if ((div > 0) && ((int) (span / div) < minGridLines)) {
							div = m / multipliers[i];
						} else {
							break;
						}
					}
					if (div <= 0) {
						div = 1;
					}

					offset = 0;
					resolution = div;
				}
			};
		}
	}

	public void setyAxisStrategy(NumberFieldStrategy yAxisStrategy) {
		this.yAxisStrategy = yAxisStrategy;
	}

	public void setxAxisStrategy(NumberFieldStrategy xAxisStrategy) {
		this.xAxisStrategy = xAxisStrategy;
	}

	public void setxAxisConversion(Conversion xAxisConversion) {
		this.xAxisConversion = xAxisConversion;
	}

	/**
	 * Receives the area inside the grid border, already offset by the margins and insets.
	 */
	protected abstract void drawTrace(Graphics g, int x, int y, int width,
			int height);

	/**
	 * Hook for subclasses to fill in the zeroed Insets that checkInsets creates before each paint.
	 */
	protected void getChartInsets(Insets insets) {
	}

	private void checkInsets() {
		insets = new Insets(0, 0, 0, 0);
		getChartInsets(insets);
	}

	public Marker[] getMarkers() {
		return markers;
	}

	public void setMarkers(Marker[] markers) {
		this.markers = markers;
	}

	/**
	 * Stacks lines so the block ends at y, and pulls it back inside the top and bottom bounds. For
	 * example, two 12-pixel lines at y 100 would start at 76; with top 95 they start at 95
	 * instead.
	 */
	protected static void drawCenteredStringsBottomJustified(Graphics g, int x,
			int y, int width, String[] lines, int top, int bottom) {
		final FontMetrics fontMetrics = g.getFontMetrics();
		final int stringsHeight = fontMetrics.getHeight() * lines.length;
		final int stringsTop = y - fontMetrics.getHeight() * lines.length;

		final int top2;
		if (stringsTop < top) {
			top2 = top;
		} else if (y > bottom) {
			top2 = bottom - stringsHeight;
		} else {
			top2 = stringsTop;
		}

		drawCenteredStrings(g, x, top2, width, lines);
	}

	protected static void drawCenteredStrings(Graphics g, int x, int top,
			int width, String[] lines) {
		final FontMetrics fontMetrics = g.getFontMetrics();
		// The first baseline sits one ascent below the top, and each following line moves down by
		// the full font height.
		int yy = top + fontMetrics.getAscent();

		for (int i = 0; i < lines.length; i++) {
			String s = lines[i];
			g.drawString(s, x + (width - fontMetrics.stringWidth(s)) / 2, yy);
			yy += fontMetrics.getHeight();
		}
	}

	public Vector getDynamicLabels() {
		return dynamicLabels;
	}

	protected void drawThresholdLine(Graphics g, int thresh, int x, int y,
			int width, int height) {
		// Linear mapping from value to pixel; the inverted range flips the direction. For example,
		// yTop 100, yBottom 0 and height 200 put threshold 25 at y + (25-100)*200/(-100) = y +
		// 150.
		final int yPos = y
				+ (thresh - getYTop()) * height / (getYBottom() - getYTop());
		g.setColor(Color.red);
		g.drawLine(x, yPos, x + width - 1, yPos);
	}

	/**
	 * Pairs a DynamicLabel with the pixel offset, relative to the component origin, where draw
	 * translates before painting it.
	 */
	public static class ChartLabel {

		private DynamicLabel dLabel;

		private int xPos;

		private int yPos;

		public DynamicLabel getdLabel() {
			return dLabel;
		}

		public void setdLabel(DynamicLabel dLabel) {
			this.dLabel = dLabel;
		}

		public int getxPos() {
			return xPos;
		}

		public void setxPos(int xPos) {
			this.xPos = xPos;
		}

		public int getyPos() {
			return yPos;
		}

		public void setyPos(int yPos) {
			this.yPos = yPos;
		}
	}

}
