package britevan.gui;

import britevan.util.Resources;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * A fixed-size Swing component that paints an optional background image,
 * text labels and lines.
 */
public class FixedPanel extends JComponent
{

	private static final Resources res = Resources.getResources(FixedPanel.class.getName());
	public static final Color textColor = res.getColor("defaulttextcolor");
	public static final Font labelFont = res.getFont("defaultfont");

	private Image image; // background image
	private final Vector labels = new Vector();
	private final Vector points = new Vector();

	public static final int LEFT = 0;
	public static final int CENTER = 1;
	public static final int RIGHT = 2;

	/**
	 * Create an empty component of the specified size
	 */
	public FixedPanel(int width, int height)
	{
		init(new Dimension(width, height));
	}

	/**
	 * Construct a FixedPanel backed by an image, and sized accordingly
	 */
	public FixedPanel(String imageFilename)
	{
		// The panel takes the image's size, so it must be loaded before init.
		ImageIcon ii = new ImageIcon(imageFilename);
		this.image = ii.getImage();
		init(ii.getImageSize());
	}

	/**
	 * Equal minimum, maximum and preferred sizes keep layouts from resizing the panel.
	 */
	private void init(Dimension size)
	{
		setLayout(null);
		setSize(size);
		setMinimumSize(size);
		setMaximumSize(size);
		setPreferredSize(size);
	}

	private void addLabel(int x, int y, String text, Color color, Font font, int align)
	{
		labels.addElement(new MyLabel(x, y, text, color, font, align));
	}

	/**
	 * Add a label at the specified location using a default text color and
	 * label font.
	 */
	public void addLabel(int x, int y, String text)
	{
		addLabel(x, y, text, textColor, labelFont, LEFT);
	}

	/**
	 * Add a centered label at the specified y position using a default text color and
	 * label font.
	 */
	public void addCenteredLabel(int y, String text)
	{
		addLabel(0, y, text, textColor, labelFont, CENTER);
	}

	/**
	 * Draw a line between the specified points
	 */
	public void addLine(int x1, int y1, int x2, int y2)
	{
		points.addElement(new Point(x1, y1));
		points.addElement(new Point(x2, y2));
	}

	/**
	 * Paint this component
	 */
	public void paintComponent(Graphics g)
	{
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());

		if(image != null)
			g.drawImage(image, 0, 0, null);

		for(int i = 0; i < labels.size(); i++)
		{
			MyLabel lab = (MyLabel)labels.elementAt(i);
			g.setFont(lab.font);
			g.setColor(lab.color);
			FontMetrics fm = g.getFontMetrics();

			int x;
			switch(lab.alignment)
			{
				case CENTER:
					// For CENTER and RIGHT the label's x becomes an offset from the aligned
					// position.
					x = (getWidth() - fm.stringWidth(lab.text)) / 2;
					break;
				case RIGHT:
					x = getWidth() - fm.stringWidth(lab.text);
					break;
				case LEFT:
				default:
					x = 0;
			}

			// The baseline is placed at four-fifths of the ascent below y, so glyphs rise slightly
			// above y.
			g.drawString(lab.text, lab.x + x, lab.y + fm.getAscent() * 4 / 5);
		}

		for(int i = 0; i < points.size(); ++i)
		{
			// The loop index moves twice per line, once here and once in the loop header.
			Point p1 = (Point)points.elementAt(i++);
			Point p2 = (Point)points.elementAt(i);
			g.drawLine(p1.x, p1.y, p2.x, p2.y);
		}
	}

	/**
	 * Maintains state of a single label
	 */
	private static class MyLabel
	{
		private final int x, y;
		private final String text;
		private final Color color;
		private final Font font;
		private final int alignment;

		public MyLabel(int x, int y, String text, Color color, Font font, int alignment)
		{
			this.x = x;
			this.y = y;
			this.text = text;
			this.color = color;
			this.font = font;
			this.alignment = alignment;
		}
	}
}
