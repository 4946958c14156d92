/*
 * Draws the CDMA code-domain bar chart from the current measurement. drawTrace walks the
 * measurement's bars in order, packing them left to right. Each bar's height comes from its level,
 * its width from its channel width, and its fill color from its channel type. Each bar's
 * top-center point is saved into xPts/yPts. The threshold line and the markers are painted last,
 * so the markers read the points saved for this frame.
 */
package britevan.gui.cdma;

import britevan.gui.analyzer.BarChart;
import britevan.gui.marker.Marker;
import britevan.measurement.cdma.CdmaMeasurement;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

final class CdmaChart extends BarChart {
	

	/**
	 * Capacity of the per-bar point arrays, also reported as the chart's slot count.
	 */
	private static final int SLOT_COUNT = 128;
	/**
	 * Pixel gap between adjacent bars; drawTrace sets it to 0 when the drawing width is 130 px or
	 * less, and getSlotSpacing reports whatever value it currently holds.
	 */
	int slot_spacing = 1;

	private final Font walshFont = new Font("SansSerif",Font.PLAIN,9);
	/**
	 * Top-center point of bar i, indexed like the measurement's bar arrays and handed to every
	 * marker's paint call.
	 */
	private int[] xPts = new int[SLOT_COUNT], yPts = new int[SLOT_COUNT];
	
	boolean doingOverAir;
	public void setDoingOverAir(boolean oa) { doingOverAir=oa;}
	protected void drawTrace(Graphics g,int x,int y,int w,int h) {
		CdmaMeasurement cdmaMeasurement = (CdmaMeasurement) getMeasurement();
		int nb = cdmaMeasurement.getNumBars();
		int[] chanTypes = cdmaMeasurement.getChannelTypes();
		int[] chanCodes = cdmaMeasurement.getChannelWidths();
		int[] chanNumbers = cdmaMeasurement.getChannelNumbers();
		int[] levels = cdmaMeasurement.getChannelLevels();

		// Using this raw width instead of getSlotWidth as the unit of scaling
		// because the
		// slotCount won't fit into the width for CDMA (need flexible slot
		// spacing)
		int bar_unit_width = getUnitBarWidth(); // Note: this is raw :-!
		final int yTop = getYTop();
		final int h_cdp = getYBottom() - yTop;
		// A zero plot height or zero axis span would make the level scaling below meaningless or
		// divide by zero, so nothing is drawn.
		if ((h==0) || (h_cdp==0)) return;
		
		if (w<=130) slot_spacing =0;	// If drawing too little then remove the gaps
		int barX = x;
		for (int i = 0; i < nb; i++) {
			// Maps a level from the axis span into pixels below y; e.g. yTop 0, h_cdp 100, h 200,
			// level 25 gives 50, so the bar fills the lower 150 px.
			int level_px = ((levels[i] - yTop) * h) / h_cdp;
			// A channel spanning several codes covers the same pixels as that many unit bars plus
			// the gaps between them; e.g. 4 codes, unit width 2, spacing 1 gives 4*2 + 3*1 = 11
			// px.
			int width = (chanCodes[i] * bar_unit_width)
					+ ((chanCodes[i] - 1) * slot_spacing);
			int type = chanTypes[i];
			
			g.setColor(colorForChanType(type));
			g.fillRect(barX, y + level_px, width, h - (level_px));
			
			 xPts[i] = barX + (width >>1);
			 yPts[i] = y + level_px;
			 
			// no Walsh code label for noise bars (type 7)
			if ((w > 130) & (type != 7)) {
				drawWalshCode(g, i, barX, y, h, width, Integer
						.toString(chanNumbers[i]));
			}
			// The next bar starts after this bar and one gap.
			barX += (width + slot_spacing);
		}
		// Drawn after the bars so the threshold line and markers stay on top of them.
		drawThresholdLine(g, cdmaMeasurement.getCdpTraceThreshold(), x, y, w, h);
		drawMarkers(g);
	}
	private void drawMarkers(Graphics g) {
		Marker[] markers = getMarkers();
		if (markers ==null)
			return;
		for (int i=0; i<markers.length; i++)
			markers[i].paint(this,g,xPts,yPts);
	}
	
	protected Font getXAxisFont() { return walshFont; }
	protected int getXAxisRows() { return 3; }
	protected int getSlotCount() { return SLOT_COUNT; }
	protected int getSlotSpacing() { return slot_spacing; }

	private static final Color DARK_BLUE	= new Color(0,0,228);
	private static final Color LIGHT_BLUE	= new Color(120,120,255);
	private static final Color DARK_ORANGE	= new Color(255,140,0);

	/**
	 * Channel types 1 to 7 each get a fixed color, and any other value falls back to
	 * UNKNOWN_COLOR.
	 */
	private static Color colorForChanType(int type) {
		Color color;
		switch (type) {
			case 1:
				color = Color.yellow; break;
			case 2:
				color = DARK_ORANGE; break;
			case 3:
				color = Color.red; break;
			case 4:
				color = Color.green; break;
			case 5:
				color = DARK_BLUE; break;
			case 6:
				color = LIGHT_BLUE; break;
			case 7:
				color = NOISE_COLOR; break;

			default:
				color = UNKNOWN_COLOR; break;
		}
		
		return color;
	}

}
