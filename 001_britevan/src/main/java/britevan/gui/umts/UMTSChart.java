/*
 * Draws a UMTS bar trace: each measurement bar is clipped to the slot window, packed left to right
 * in pixels, scaled down by the zoom-out factor and trimmed where neighbouring bars collide.
 * drawTrace fills parallel per-bar arrays in one pass, resolves overlaps in a second and paints in
 * a third, coloring active bars from the control-channel model and inactive ones against a
 * threshold. The paint origin and bar centre points it records are read afterwards by markers and
 * the channel X getters, so those values reflect the most recent paint.
 */
package britevan.gui.umts;

import britevan.gui.analyzer.BarChart;
import britevan.gui.marker.Marker;
import britevan.measurement.UMTSMeasurementSettings;
import britevan.measurement.umts.UMTSMeasurement;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

class UMTSChart extends BarChart {

	private static final int LOCATION_LABELS_HEIGHT = 11;

	private final Font walshFont = new Font("SansSerif", Font.PLAIN, 9);

	private int startSlot;
	private int endSlot;
	private int slotSpacing;
	/**
	 * Divides pixel positions and widths, so it must never be zero; 1 means no zoom-out.
	 */
	private int zoomOutFactor = 1;

	private ControlChannelBarChartModel controlChannelBarChartModel;

	private boolean drawLocationLabels;

	public UMTSChart(ControlChannelBarChartModel controlChannelBarChartModel) {
		this.controlChannelBarChartModel = controlChannelBarChartModel;
	}

	public void setSlotRange(int startSlot, int endSlot) {
		this.startSlot = startSlot;
		this.endSlot = endSlot;
	}

	public int getStartSlot() {
		return this.startSlot;
	}

	public int getEndSlot() {
		return this.endSlot;
	}

	public void setZoomOutFactor(int zoomOutFactor) {
		this.zoomOutFactor = zoomOutFactor;
	}

    /**
     * For example, slots 0 to 31 give 32 and get labels, while 0 to 32 do not.
     */
    public boolean isLabelBars() {
		return endSlot - startSlot + 1 <= 32;
	}

	public boolean isDrawLocationLabels() {
		return drawLocationLabels;
	}

	public void setDrawLocationLabels(boolean drawLocationLabels) {
		this.drawLocationLabels = drawLocationLabels;
	}

	public int getLocationLabelsBarHeight() {
		return LOCATION_LABELS_HEIGHT;
	}

	/**
	 * Bars and markers are painted in coordinates translated to the plot origin, the threshold
	 * line and label band in untranslated ones, so each translate must be undone in the same
	 * order.
	 */
	@Override
	protected void drawTrace(Graphics g, int paintX1, int paintY1, int paintW, int paintH) {
		UMTSMeasurement uMTSMeasurement = (UMTSMeasurement) getMeasurement();

		final int unitBarWidth = getUnitBarWidth();
		final int slotSpacing = getSlotSpacing();
		final int yTop = getYTop();
		final int yRange = getYBottom() - yTop;
		// A zero Y range is rejected because it is the divisor of the bar height calculation
		// below.
		if (paintW <= 0 || paintH <= 0 || yRange == 0)
			return;

		g.translate(paintX1, paintY1);

		// Kept for the channel X and paint top/bottom getters.
		this.paintX1 = paintX1;
		this.paintY1 = paintY1;
		this.paintH = paintH;
		
		final boolean relative = isRelative();
		final boolean labelBars = isLabelBars();

		int numBars = uMTSMeasurement.getNumBars();
		int count = 0;
		int xOffset = 0;
		int widthSum = 0;

		for (int barNum = 0; barNum < numBars; barNum++) {

			int channelNumber = uMTSMeasurement.getChannelNumberForBar(barNum);

			int barWidthInSlots = uMTSMeasurement.getBarWidth(barNum);
			widthSum += barWidthInSlots;

			int endSlot1 = channelNumber * barWidthInSlots;
			int visibleSlots = barWidthInSlots;
			
			// clip the bar to the visible slot range
			int zzz1 = this.startSlot - endSlot1;
			// With window 10..20, a width-8 bar at channel 2 starts at 16 and zzz2 = 16 + 8 - 20 -
			// 1 = 3 leaves 5 slots; channel 1 starts at 8, and zzz1 = 2 moves it to 10 with 6
			// slots.
			if (zzz1 > 0) {
				visibleSlots -= zzz1;
				endSlot1 += zzz1;
			}
			int zzz2 = endSlot1 + visibleSlots - endSlot - 1;
			if (zzz2 > 0)
				visibleSlots -= zzz2;
			
			if (endSlot1 > endSlot || visibleSlots <= 0)
				continue;
			
			int barPowerValue = relative ? uMTSMeasurement.getRelBarPower(barNum) : uMTSMeasurement.getAbsBarPower(barNum);
			// For example, 5 slots of width 3 with spacing 1 give 15 + 4 = 19 pixels.
			int physicalBarWidth = visibleSlots * unitBarWidth + (visibleSlots - 1) * slotSpacing;

			// Bars are packed from xOffset regardless of gaps in slot numbers; after zoom-out each
			// keeps at least one pixel.
			int xxx = xOffset / zoomOutFactor;
			int barW = physicalBarWidth / zoomOutFactor;
			if (barW == 0)
				barW = 1;
			
			barNums[count] = barNum;
			barPowers[count] = barPowerValue;
			barX0s[count] = xxx;
			barWidths[count] = barWidthInSlots;
			barWidthSums[count] = widthSum;
			barPhysicalPixelWidths[count] = barW;
			
			count++;
			
			xOffset += physicalBarWidth + slotSpacing;
		}

		for (int i = 0; i < count; i++) {
			barDoneFlags[i] = false;
			barDeletedFlags[i] = false;
		}
		
		// resolve bars overlapping after zoom-out: the stronger bar keeps the shared pixels
		for (int i = 0; i < count; i++) {
			if (barDoneFlags[i] || barDeletedFlags[i])
				continue;
			
			barDoneFlags[i] = true;
			
			int k = i;
			
			for (int j = k + 1; j < count; j++) {
				if (barDoneFlags[j] || barDeletedFlags[j])
					continue;
				
				int k_x0 = barX0s[k];
				int k_x1 = k_x0 + barPhysicalPixelWidths[k] - 1;
				int j_x0 = barX0s[j];
				int j_x1 = j_x0 + barPhysicalPixelWidths[j] - 1;
				// Bar k is the current survivor; a later bar j conflicts only when it starts at or
				// before k's right edge and reaches at least to it.
				if (j_x0 > k_x1 || j_x1 < k_x1)
					continue;
				
				// The stronger bar wins and on equal power the later one does: if k holds 10..12
				// and j holds 12..13, a stronger k moves j to 13 with width 1, otherwise k shrinks
				// to 10..11 and j becomes k. A width below one deletes the loser.
				if (barPowers[k] > barPowers[j]) {
					
					int x0 = k_x1 + 1;
					int w2 = j_x1 - x0 + 1;
					
					barX0s[j] = x0;
					barPhysicalPixelWidths[j] = w2;

					if (w2 < 1)
						barDeletedFlags[j] = true;
				}
				else {
					
					int w2 = j_x0 - 1 - k_x0 + 1;
					
					barPhysicalPixelWidths[k] = w2;

					if (w2 < 1)
						barDeletedFlags[k] = true;

					// j is not marked done, so the outer loop still starts from it later.
					k = j;
				}
			}
			
		}
		
		for (int i = 0; i < xPts.length; i++)
			xPts[i] = Integer.MIN_VALUE;
		
		int firstBarNum = barNums[0];

		// In relative mode this is reading 14, the value UMTSMetrics shows as Threshold.
		int threshold = relative? uMTSMeasurement.getIntegerReadingValue(14)
				: uMTSMeasurement.getAbsCdpTraceThreshold();
		
		for (int i = 0; i < count; i++) {

			int barNum = barNums[i];
			int barPowerValue = barPowers[i];
			boolean bar_active = uMTSMeasurement.isBarActive(barNum);
			int channelNumber = uMTSMeasurement.getChannelNumberForBar(barNum);
			int barWidthInSlots = barWidths[i];
			widthSum = barWidthSums[i];
			
			int xxx = barX0s[i];
			int barW = barPhysicalPixelWidths[i];

			// Maps power linearly between yTop and yBottom; e.g. yTop -10, yBottom -100 and power
			// -55 give -45 * paintH / -90 = paintH / 2.
			int y = (barPowerValue - yTop) * paintH / yRange;

			// Points are indexed from the first drawn bar's number and are recorded even for
			// deleted bars, which are then not painted.
			xPts[firstBarNum + i] = xxx + barW / 2;
			yPts[firstBarNum + i] = y;

			if (barDeletedFlags[i])
				continue;

			Color color;
			if (bar_active) {
				color = controlChannelBarChartModel.getColorForChannel(uMTSMeasurement.getSpreadFactor(barNum), channelNumber);

				if (color == null)
					color = Color.orange;

				if (labelBars) {
					int spreadFactor = uMTSMeasurement.getSpreadFactor(barNum);
					// The slot position passed is the running total before this bar.
					drawWalshCode(g, widthSum - barWidthInSlots, xxx, 0, paintH, barW, spreadFactor + "(" + channelNumber + ")");
				}
			}
			else {
				// Inactive bars at or above the threshold show as unknown, below it as noise.
				if (barPowers[i] >= threshold)
					color = UNKNOWN_COLOR;
				else
					color = NOISE_COLOR;
			}
			g.setColor(color);

			g.fillRect(xxx, y, barW, paintH - y);
		}
		
		g.translate(-paintX1, -paintY1);

		drawThresholdLine(g, threshold, paintX1, paintY1, paintW, paintH);

		if (drawLocationLabels) {
			g.setFont(new Font("SansSerif", Font.PLAIN, 9));

			FontMetrics fontMetrics = g.getFontMetrics();

			int labelY = paintY1 + paintH + LOCATION_LABELS_HEIGHT - 2;

			Color faceColor = new Color(160, 160, 224);
			fillNice3DRect(g, faceColor, paintX1, paintY1 + paintH, paintW, LOCATION_LABELS_HEIGHT);

			int slotCount = this.endSlot - this.startSlot + 1;
			boolean flag = false;

			g.setColor(Color.black);

			// A tick every 64 slots from startSlot; the last step is clamped to endSlot and ends
			// the loop, so 0..127 gets 0, 64 and 127.
			for (int slotNum = this.startSlot; !flag; slotNum += 64) {

				if (slotNum >= this.endSlot) {
					flag = true;
					slotNum = this.endSlot;
				}

				String str = Integer.toString(slotNum);
				// Labels centre on their tick but are pulled back inside the plot at either edge.
				int channelLabelX = paintX1 + (slotNum - this.startSlot) * paintW / slotCount;
				
				g.drawLine(channelLabelX, paintY1 + paintH, channelLabelX, paintY1 + paintH - 3);

				int stringX = channelLabelX;
				int stringWidth = fontMetrics.stringWidth(str);

				stringX -= stringWidth / 2;
				if (stringX < paintX1)
					stringX = paintX1 + 2;
				else if (stringX + stringWidth > paintX1 + paintW)
					stringX = paintX1 + paintW - stringWidth;
					
				g.drawString(str, stringX, labelY);
			}
		}

		g.translate(paintX1, paintY1);

		drawMarkers(g);
		
		g.translate(-paintX1, -paintY1);
	}

	private void drawMarkers(Graphics g) {

		Marker[] markers = getMarkers();
		if (markers == null)
			return;
		
		for (int i = 0; i < markers.length; i++)
			markers[i].paint(this, g, xPts, yPts);
	}

	private void fillNice3DRect(Graphics g, Color color, int x, int y, int width, int height) {
		g.setColor(color);
		g.fillRect(x, y, width, height);
		
		g.setColor(color.darker().darker());
		g.drawLine(x, y, x, y + height);
		g.drawLine(x, y, x + width, y);
		
		g.setColor(color.brighter().brighter());
	    g.drawLine(x + width, y, x + width, y + height);
		g.drawLine(x, y + height, x + width, y + height);
	}

	/**
	 * Scratch arrays shared by the passes of drawTrace, capped at 512 entries; xPts and yPts are
	 * indexed by first bar number plus draw order, the rest by draw order.
	 */
	private int[] xPts = new int[512];
	private int[] yPts = new int[512];
	private int[] barNums = new int[512];
	private int[] barPowers = new int[512];
	private int[] barWidths = new int[512];
	private int[] barX0s = new int[512];
	private int[] barPhysicalPixelWidths = new int[512];
	private int[] barWidthSums = new int[512];
	private boolean[] barDoneFlags = new boolean[512];
	private boolean[] barDeletedFlags = new boolean[512];

	private boolean isRelative() {
		return UMTSMeasurementSettings.instance().isRelative();
	}

	protected String getUnits() {
		return controlChannelBarChartModel.getValueUnits();
	}

	private int paintX1, paintY1, paintH;
	
	public int getChannelLeftX(int channelNumber) {
		return paintX1 + getChannelRelativeXPositionTimes2(channelNumber) / zoomOutFactor;
	}

	public int getChannelRightX(int channelNumber) {
		return paintX1 + (getChannelRelativeXPositionTimes2(channelNumber) + getUnitBarWidth() - 1) / zoomOutFactor;
	}

	public int getPaintTop() {
		return paintY1;
	}

	public int getPaintBottom() {
		return paintY1 + paintH;
	}

	/**
	 * Slot offset from startSlot at a pitch of bar width plus spacing, before zoom-out; e.g.
	 * startSlot 10, slot 13, width 3, spacing 1 give 12.
	 */
	private int getChannelRelativeXPositionTimes2(int channelNumber) {
		int relativeSlotNumber = channelNumber - this.startSlot;
		int xxx = relativeSlotNumber * getUnitBarWidth() + relativeSlotNumber * getSlotSpacing();
		return xxx;
	}

	protected Font getXAxisFont() {
		return walshFont;
	}

	/**
	 * Three rows of axis space are reserved only while bars carry Walsh labels.
	 */
	protected int getXAxisRows() {
		return isLabelBars() ? 3 : 0;
	}

	protected int getBottomSpace() {
		return this.drawLocationLabels ? LOCATION_LABELS_HEIGHT : super.getBottomSpace();
	}

	/**
	 * For example, slots 0..127 at zoom-out 2 give 64.
	 */
	protected int getSlotCount() {
		return (endSlot - startSlot + 1) / zoomOutFactor;
	}

	protected int getSlotSpacing() {
		return slotSpacing;
	}

	public void setSlotSpacing(int slotSpacing) {
		this.slotSpacing = slotSpacing;
	}

}
