/*
 * Draws the fault arrow image with the fault number centred horizontally along its top edge, and
 * reports the arrow image's size as its own. DtfMetrics shows one in each fault column.
 */
package britevan.gui.dtf;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Icon showing the fault arrow labelled with the peak's number
 */
public class PeakIndicator implements Icon {

	private static final Font font = new Font("SansSerif", Font.PLAIN, 8);
	/**
	 * Loaded once from the system class path and shared by every instance.
	 */
	private static ImageIcon arrowIcon =
	new ImageIcon(ClassLoader.getSystemResource("images/FaultIndicator.png"));

	private int peakIndex;

	public PeakIndicator(int peakIndex) {
		this.peakIndex = peakIndex;
	}

	public int getIconHeight() {
		return arrowIcon.getIconHeight();
	}

	public int getIconWidth() {
		return arrowIcon.getIconWidth();
	}

	public void paintIcon(Component component, Graphics graphics, int xOffset, int yOffset) {
		arrowIcon.paintIcon(component, graphics, xOffset, yOffset);
		graphics.setFont(font);
		// peakIndex is 0-based, so index 0 draws "1".
		String string = Integer.toString(peakIndex + 1);
		FontMetrics metrics = graphics.getFontMetrics();
		// Centres the text: with an icon 20 wide and text 6 wide, x is xOffset + 10 − 3 = xOffset
		// + 7. The y value at the font ascent puts the top of the text at the icon's top edge.
		int x = xOffset + getIconWidth() / 2 - metrics.stringWidth(string)/2 ;
		int y = yOffset + metrics.getAscent();
		graphics.setColor(Color.black);
		graphics.drawString(string, x, y);
	}
}
