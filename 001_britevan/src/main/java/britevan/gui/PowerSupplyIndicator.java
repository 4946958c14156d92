/*
 * Paints a row of power status icons aligned to the right edge: a source icon, a DC bias-tee icon,
 * an AC plug icon, then one battery gauge per battery the power supply monitor reports. Each
 * vanishing icon is skipped while its condition is false, so the visible icons close up to the
 * right. getPreferredSize still counts the width of every icon. Repaints come from monitor change
 * callbacks and from the source background-mode listener, which setLicenses attaches. Battery
 * icons read their battery's state again on every paint.
 */
package britevan.gui;

import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.measurement.ListActuator;
import britevan.measurement.MeasurementFactory;
import britevan.measurement.PowerSupplyMeasurement;
import britevan.measurement.SigGenMeasurementSettings;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Indicates which power supply is being used.
 */
public class PowerSupplyIndicator extends JComponent implements PowerSupplyMonitor.ChangeListener, ValueListener
{
	private static final Font batteryPercentFont = new Font("SansSerif", Font.PLAIN, 9);

	private final PowerSupplyMonitor monitor = PowerSupplyMonitor.instance();
	private boolean haveLicenses;
	/**
	 * Insertion order sets the layout: paintComponent walks backwards from the right edge, so the
	 * last battery added sits rightmost.
	 */
	private Vector icons = new Vector();

	public PowerSupplyIndicator()
	{
		icons.addElement(new SourceIndicator());
		icons.addElement(new DcBiasTeeIndicator());
		icons.addElement(new ACIndicator());

		// Battery numbers are consecutive from the first battery. For example, a first battery of
		// 1 and a count of 2 gives batteries 1 and 2.
		int pbn = monitor.getFirstBattery();
		for (int i = 0; i < monitor.getBatteryCount(); i++, pbn++)
			icons.addElement(new Battery(pbn));

		monitor.addChangeListener(this);
	}

	public void setLicenses()
	{
		// SourceIndicator shows only while this flag is true, so the repaint below can change what
		// is drawn.
		haveLicenses = true;

		// the source listener can only be hooked up once we have the licenses
		if (haveSource())
			getSourceBackgroundMode().addValueListener(this);

		// Repaint to deal with change in icon colors
		repaint();
	}

	public void stateChanged()
	{
		repaint();
	}

	public void valueChanged(ValueInterface value)
	{
		repaint();
	}

	private boolean haveSource()
	{
		return MeasurementFactory.instance().measurementAvailable("source");
	}

	private boolean isSourceBackgroundMode()
	{
		return getSourceBackgroundMode().booleanValue();
	}

	private ListActuator getSourceBackgroundMode()
	{
		return SigGenMeasurementSettings.instance().getBackgroundMode();
	}

	protected void paintComponent(Graphics g)
	{
		// We run our icons from right to left.
		Dimension size = getSize();
		int x = size.width - 1;
		for (int i = icons.size() - 1; i >= 0; i--)
		{
			Icon p = (Icon)icons.elementAt(i);
			// A hidden icon consumes no width here, but getPreferredSize still reserves room for
			// it.
			if (p instanceof VanishingIcon && !((VanishingIcon)p).isShowing())
				continue;

			x -= p.getIconWidth();
			// Centered vertically: (component height - icon height) / 2.
			p.paintIcon(this, g, x, (size.height - p.getIconHeight()) / 2);
		}
	}

	public Dimension getPreferredSize()
	{
		int w = 0;
		int h = 0;
		for (int i = 0; i < icons.size(); i++)
		{
			Icon p = (Icon)icons.elementAt(i);
			w += p.getIconWidth();
			h = Math.max(h, p.getIconHeight());
		}
		return new Dimension(w, h);
	}

	private class SourceIndicator extends VanishingIcon
	{
		public SourceIndicator()
		{
			super("images/SourceIcon.png");
		}

		public boolean isShowing()
		{
			return haveLicenses && haveSource() && isSourceBackgroundMode();
		}
	}

	private class DcBiasTeeIndicator extends VanishingIcon
	{
		public DcBiasTeeIndicator()
		{
			super("images/DcBiasTeeOn.png");
		}

		public boolean isShowing()
		{
			return monitor.isDcBiasTeeOn();
		}
	}

	private class ACIndicator extends VanishingIcon
	{
		public ACIndicator()
		{
			super("images/PowerPlug22.png");
		}

		public boolean isShowing()
		{
			return monitor.isOnAcPower();
		}
	}

	private abstract class VanishingIcon implements Icon
	{
		private Image image;

		public VanishingIcon(String res)
		{
			image = ImageIcon.loadImage(res, PowerSupplyIndicator.this);
		}

		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			if (isShowing())
				g.drawImage(image, x, y, null);
		}

		public int getIconWidth()
		{
			return image.getWidth(null);
		}

		public int getIconHeight()
		{
			return image.getHeight(null);
		}

		abstract public boolean isShowing();
	}

	private class Battery implements Icon
	{
		static final int WIDTH = 24;
		static final int HEIGHT = 24;

		private final int batteryNumber;
		private PowerSupplyMonitor.BatteryBean batteryBean;

		public Battery(int number)
		{
			this.batteryNumber = number;
		}

		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			// The bean is fetched fresh on each paint. If it is null, nothing is drawn, yet the
			// icon's width is still taken.
			batteryBean = PowerSupplyIndicator.this.monitor.getBatteryBean(batteryNumber);
			if (batteryBean == null)
				return;

			FontMetrics metrics = g.getFontMetrics(batteryPercentFont);

			int height = 13;
			int width = WIDTH;
			int capHeight = 2;
			int batteryHeight = height - capHeight;
			// With height 13 and capHeight 2, the body is 11 high and 5 * 11 / 8 = 6 wide. That
			// leaves barWidth = 18, so the body starts 9 px right of x.
			int batteryWidth = 5 * batteryHeight / 8;
			int barWidth = width - batteryWidth;

			int batteryLeft = x + barWidth / 2;
			int batteryTop = y + capHeight;

			// For the default sizes, (6 & 1) | (2 & ~1) = 0 | 2 = 2, so the cap is 2 wide and
			// starts (6 - 2) / 2 = 2 px into the body.
			int capWidth = (batteryWidth & 1) | (capHeight & ~1);
			int capLeft = batteryLeft + (batteryWidth - capWidth) / 2;
			int capRight = capLeft + capWidth;
			int capTop = y;

			Color backgroundColor = getBatteryBackgroundColor();
			g.setColor(backgroundColor);
			g.fillRect(capLeft, capTop, capWidth, capHeight);
			// A missing battery gets a flat light-gray body, a gray outline, and no charge bar or
			// percentage.
			if (isMissing())
				g.fillRect(batteryLeft, batteryTop, batteryWidth, batteryHeight);
			else
				fillGradient(g, batteryLeft, batteryTop, batteryWidth, batteryHeight, backgroundColor, 192, 48);

			// These eight lines trace one closed outline around the body and the cap.
			g.setColor(getBatteryOutlineColor());
			g.drawLine(batteryLeft, batteryTop, batteryLeft, batteryTop + batteryHeight);
			g.drawLine(batteryLeft, batteryTop + batteryHeight, batteryLeft + batteryWidth, batteryTop + batteryHeight);
			g.drawLine(batteryLeft + batteryWidth, batteryTop + batteryHeight, batteryLeft + batteryWidth, batteryTop);
			g.drawLine(batteryLeft + batteryWidth, batteryTop, capRight, batteryTop);
			g.drawLine(capRight, batteryTop, capRight, capTop);
			g.drawLine(capRight, capTop, capLeft, capTop);
			g.drawLine(capLeft, capTop, capLeft, batteryTop);
			g.drawLine(capLeft, batteryTop, batteryLeft, batteryTop);

			if (!isMissing())
			{
				int power = batteryBean.getPercentCharge();

				// The bar is anchored to the bottom of the body. With a body height of 11, 55%
				// gives (11 - 1) * 55 / 100 = 5 px.
				int barHeight = (batteryHeight - 1) * power / 100;

				fillGradient(g, batteryLeft + 1, batteryTop + batteryHeight - barHeight,
					batteryWidth - 1, barHeight, colorForCharge(power), 80, 140);

				g.setFont(batteryPercentFont);
				g.setColor(Color.black);
				String text = power + "%";
				int textX = x + (width - metrics.stringWidth(text) + 2) / 2;
				int textY = HEIGHT;
				g.drawString(text, textX, textY);
			}
		}

		private boolean isMissing()
		{
			return batteryBean.getStatus() == PowerSupplyMeasurement.BatteryStatus.Missing;
		}

		private Color getBatteryOutlineColor()
		{
			if (isMissing())
				return Color.gray;
			else
				return Color.black;
		}

		private Color getBatteryBackgroundColor()
		{
			if (isMissing())
				return Color.lightGray;
			else
				return Color.darkGray;
		}

		private void fillGradient(Graphics g, int x, int y, int width, int height, Color color, int center,
			int lift)
		{
			int nBars = 8;
			// bar index where the gradient is brightest
			int middle = nBars - 1 - nBars * center / 256;
			for (int i = nBars; i > 0; i--)
			{
				// Brightness falls off by lift / 2 per bar of distance from middle and can go
				// negative to darken. With lift 48 and middle 1, bar 1 adds 48, bar 3 adds 0 and
				// bar 8 adds 48 - 7 * 24 = -120.
				int a = lift - Math.abs(i - middle) * lift * 2 / 4;
				g.setColor(colorAdd(color, a));
				// Each strip takes the remaining width divided by i, and i ends at 1. The last
				// strip therefore takes whatever is left, so the strips always cover the full
				// width.
				int w = width / i;
				g.fillRect(x, y, w, height);
				x += w;
				width -= w;
			}
		}

		private Color colorAdd(Color c, int add)
		{
			// Clamping each channel to 0..255 keeps the Color constructor from throwing when add
			// pushes a channel out of range.
			int r = Math.max(0, Math.min(c.getRed() + add, 255));
			int gr = Math.max(0, Math.min(c.getGreen() + add, 255));
			int b = Math.max(0, Math.min(c.getBlue() + add, 255));
			return new Color(r, gr, b);
		}

		private Color colorForCharge(int power)
		{ // 0 to 100
			// Below 25% is red, 25 to 49% is yellow, and 50% or more is green.
			if (power < 25)
				return Color.red;
			else if (power < 50)
				return Color.yellow;
			else
				return Color.green;
		}

		public int getIconWidth()
		{
			return WIDTH;
		}

		public int getIconHeight()
		{
			return HEIGHT;
		}
	}
}
