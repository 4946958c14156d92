/*
 * Builds an icon for one trace marker: its number, with a Δ prefix for delta markers, drawn above
 * a pointer image recoloured with that marker's colour. The image is loaded, recoloured pixel by
 * pixel and waited for when the icon is constructed, so paintIcon only draws the text and the
 * cached pointer.
 */
package britevan.gui.marker;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * An Icon that shows a number describing a trace marker
 * 
 */
public class MarkerIcon implements Icon {

	/**
	 * Indexed by marker index, so only indices 0 to 3 have a colour. The zero top byte leaves the
	 * alpha to the image.
	 */
	private static final int[] markerColors = new int[] { 0x00ffffff, 0x00ffaaaa, 0x00ffffaa, 0x00aaaaff };

	private static final Font font = new Font("SansSerif", Font.PLAIN, 10);

	/**
	 * Height reserved above the pointer for the label; getIconHeight adds it to the pointer's
	 * height.
	 */
	private static final int textHeight = 12;

	private static final int spaceAbovePointer = 1;

	private static final int stringWidthFudgeFactor = 1;

	private final Color color;

	private final String label;

	private final ImageIcon pointer;

	public static MarkerIcon getIcon(int withIndex, boolean delta, Component component) {
		return new MarkerIcon(withIndex, delta, component);
	}

	/**
	 * @param markerIndex
	 *            Marker Number - 1
	 * @param isDelta
	 *            True if showing a delta symbol in front of the text
	 */
	private MarkerIcon(int markerIndex, boolean isDelta, Component component) {
		Image loadImage = britevan.gui.ImageIcon.loadImage("images/Marker.png", component);
		int markerColor = markerColors[markerIndex];
		this.color = new Color(markerColor);
		String text = String.valueOf(markerIndex + 1);
		if (isDelta) {
			text = "\u0394" + text;
		}
		this.label = text;
		loadImage = colorize(loadImage, markerColor);
		britevan.gui.ImageIcon.waitForImage(loadImage, component);
		this.pointer = new ImageIcon(loadImage);
	}

	/** 
	 * Replaces the image colors with the passed color, keeping each pixel's alpha
	 */
	private static Image colorize(Image loadImage, int color) {
		int width = loadImage.getWidth(null);
		int height = loadImage.getHeight(null);
		int pixels[] = new int[width * height];
		PixelGrabber grabber = new PixelGrabber(loadImage, 0, 0, width, height, pixels, 0, width);
		try {
			grabber.grabPixels();
		} catch (InterruptedException e) {
			throw new RuntimeException("Interrupted while grabbing pixels from marker image");
		}
		for (int i = 0; i < pixels.length; i++) {
			// Keeps each pixel's alpha and replaces its RGB: 0x80123456 with 0x00ffaaaa becomes
			// 0x80ffaaaa.
			pixels[i] = (pixels[i] & 0xff000000) | color;
		}
		MemoryImageSource source = new MemoryImageSource(width, height, pixels, 0, width);
		return Toolkit.getDefaultToolkit().createImage(source);
	}

	public String getLabel() {
		return label;
	}

	public int getIconHeight() {
		int pointerHeight = pointer.getIconHeight();
		pointerHeight += textHeight;
		return pointerHeight;
	}

	public int getIconWidth() {
		return pointer.getIconWidth();
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		g.setFont(font);
		FontMetrics metrics = g.getFontMetrics();
		g.setColor(color);
		int stringWidth = metrics.stringWidth(label) - stringWidthFudgeFactor;
		// Centres the label. For example, an icon width of 20 and a label width of 10 (9 after the
		// fudge) give x + 5.
		int adjustedX = x + (getIconWidth() - stringWidth) / 2;
		// The baseline sits one pixel above the pointer, which is drawn textHeight below y.
		g.drawString(label, adjustedX, y + textHeight - stringWidthFudgeFactor);
		pointer.paintIcon(c, g, x, y + textHeight);
	}

	public Color getColor() {
		return color;
	}

}
