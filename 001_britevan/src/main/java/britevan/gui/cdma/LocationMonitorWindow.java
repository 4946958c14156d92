/*
 * Shows one borderless GPS status window beside the main frame and repaints it whenever the shared
 * LocationMonitor reports a change. showWindow builds and places the single instance, and
 * hideWindow disposes it and clears the reference so the next showWindow builds a new one. On
 * every paint the nested View asks the window for a label column and, when data is available and
 * the GPS is locked, a matching value column. Otherwise it draws centred acquiring messages that
 * depend on the satellite count. The change listener is registered only while the window is open.
 */
package britevan.gui.cdma;

import britevan.gui.GlobalKeyManager;
import britevan.measurement.MeasurementFactory;
import britevan.util.Text;
import britevan.util.UIHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class LocationMonitorWindow extends JWindow
{
	private static LocationMonitorWindow instance;
	
	private static final Color BG_COLOR = Color.black;
	/**
	 * The empty label at index 3 lines up with the altitude in feet in getValueStrings, so meters
	 * and feet show on consecutive lines and the feet line has no label.
	 */
	private static final String[] labels = { 	Text.Latitude,
												Text.Longitude,
												Text.Altitude,
												"",
												Text.Satellites_Tracked,
												Text.Current_Time };
												
	private static final Font LABEL_FONT =
		new Font("SansSerif", Font.BOLD, 13);
	private static final Font VALUE_FONT =
		new Font("SansSerif", Font.BOLD, 13);
		
	private static final Color LABEL_COLOR = Color.white;
	private static final Color VALUE_COLOR = Color.yellow;
	
	final LocationMonitor locationMonitor = LocationMonitor.instance();
	private final View view = new View(this);
	
	/**
	 * The listener only repaints; the view pulls fresh strings from locationMonitor on each paint,
	 * so the event's contents are never read.
	 */
	final ChangeListener dataChangeListener = new ChangeListener()
		{
			public void stateChanged( ChangeEvent e )
			{
				view.repaint();
			}
		};
	
	public static void showWindow()
	{
		// A second call while the window exists does nothing, so the window keeps its position and
		// contents.
		if (instance == null)
		{
			// The screen manager must be the main Frame, or the cast throws ClassCastException.
			Frame mainWindow =
				(Frame) MeasurementFactory.instance().getScreenManager();
				
			instance = new LocationMonitorWindow(mainWindow);
			
			Point mainOrigin = mainWindow.getLocation();
			// Places the window 125 px right of and 96 px below the main window's top-left corner,
			// then passes the point to UIHelper.fixWindowLocation before applying it.
			mainOrigin.translate(125, 96);
			UIHelper.fixWindowLocation(mainOrigin);
			instance.setLocation(mainOrigin);
			// pack sizes the window from the view's 380x148 preferred size plus both borders
			// before it is shown.
			instance.pack();
			instance.show();
		}
	}
	
	public static void hideWindow()
	{
		if (instance != null)
		{
			// dispose fires windowClosed, which unregisters the change listener; clearing instance
			// lets a later showWindow build a fresh window.
			instance.dispose();
			instance = null;
		}	
	}
	
	/**
	 * Returns null while no window is shown.
	 */
	public static LocationMonitorWindow instance()
	{
		return instance;
	}
	
	private LocationMonitorWindow( final Frame mainWindow )
	{
		super(mainWindow);
		
		addKeyListener(GlobalKeyManager.instance());
		addWindowListener(new WindowAdapter()
			{
				public void windowOpened( WindowEvent e )
				{
					// Registering on open rather than in the constructor means the monitor drives
					// repaints only for a window that is actually showing.
					locationMonitor.addChangeListener(dataChangeListener);
				}
				
				public void windowClosed( WindowEvent e )
				{
					locationMonitor.removeChangeListener(dataChangeListener);
				}
			});
		
		JPanel panel = new JPanel(new BorderLayout());
		
        // The matte border uses the same black as the view, so the 8 px inner margin blends into
        // the painted background inside the raised bevel.
        panel.setBorder(new CompoundBorder(new BevelBorder(BevelBorder.RAISED,
        																	Color.white,
        																	Color.gray),
        									new MatteBorder(8, 8, 8, 8, BG_COLOR)));				
		
		panel.add(view);
		getContentPane().add(panel);
	}

	/**
	 * The fixed labels are used only when data is available and the GPS is locked; getValueStrings
	 * applies the same test to decide whether a value column exists.
	 */
	String[] getMessageStrings()
	{
		return locationMonitor.isDataAvailable()
				&& locationMonitor.isGpsLocked()
			? labels
			: getAcquiringMessages();
	}

	String[] getAcquiringMessages()
	{
		// No data or zero satellites gives six lines, including the four repositioning hints.
		// Exactly one satellite uses the singular text. Any other count is written out; for
		// example, 4 gives "4 " followed by Text.satellites_Tracked.
		if (!locationMonitor.isDataAvailable()
				|| locationMonitor.getSatelliteCount() == 0)
		{
			return new String[] { 	Text.Acquiring_GPS_Signaldotdotdot,
									Text.zero_Satellites_Tracked,
									Text.LOCATION_MONITOR_GPS_NOT_LOCKED_REPOSITIONANTENNA_LINE1,
									Text.LOCATION_MONITOR_GPS_NOT_LOCKED_REPOSITIONANTENNA_LINE2,
									Text.LOCATION_MONITOR_GPS_NOT_LOCKED_REPOSITIONANTENNA_LINE3,
									Text.LOCATION_MONITOR_GPS_NOT_LOCKED_REPOSITIONANTENNA_LINE4 }; 
		} else if (locationMonitor.getSatelliteCount() == 1)
		{
			return new String[] {	Text.Acquiring_GPS_Signaldotdotdot,
									Text.one_Satellite_Tracked };
		} else
		{
			return new String[] {	Text.Acquiring_GPS_Signaldotdotdot,
									locationMonitor.getSatelliteCount()
									+ " "
									+ Text.satellites_Tracked };
		}
	}
	
	String[] getValueStrings()
	{
		// Returns six values in the order of labels, with altitude in feet at index 3. Null tells
		// the view to draw messages without a value column.
		return locationMonitor.isDataAvailable()
				&& locationMonitor.isGpsLocked()
			? new String[] {	locationMonitor.getLatitude(),
								locationMonitor.getLongitude(),
								locationMonitor.getAltitude_meters(),
								locationMonitor.getAltitude_feet(),
								String.valueOf(
									locationMonitor.getSatelliteCount()),
								locationMonitor.getTime() }
			: null;
	}
										
	private static class View extends JComponent
	{
		private final LocationMonitorWindow window;
		
		public View( LocationMonitorWindow window )
		{
			this.window = window;
			setBackground(BG_COLOR);
			setPreferredSize(new Dimension(380, 148));
		}
		
		protected void paintComponent( Graphics g )
		{
			FontMetrics appFontMetrics = g.getFontMetrics(LABEL_FONT); 
			Dimension size = getSize();
			g.setColor(getBackground());
			g.fillRect(0, 0, size.width, size.height);
			
			// The label column is 3/8 of the width; at the preferred 380 px that is 142 px.
			int w1 = size.width * 3 / 8;
			String[] strings = window.getMessageStrings();
			String[] values = window.getValueStrings();
			boolean hasValues = (values != null);
	
			final int MARGIN = 7;
			int lineHeight = appFontMetrics.getHeight() + 5;
			int left = MARGIN;
		
			// Centres the block of lines vertically: with six lines the top gap is (height - 6 *
			// lineHeight) / 2, and adding the ascent moves the first baseline into the block.
			int y = appFontMetrics.getAscent()
					+ (size.height - strings.length * lineHeight) / 2;
			for (int i = 0; i < strings.length; i++)
			{
				g.setFont(LABEL_FONT);
				g.setColor(LABEL_COLOR);
				String label = strings[i];
				int labelLeft = left;
				
				if (hasValues)
				{
					// With values, each label is right-aligned to end 8 px before the value
					// column. At 380 px a label starts at 7 + 142 - 8 minus its width, and its
					// value starts at 149. Without values, messages start at the left margin.
					labelLeft += w1 - 8 - appFontMetrics.stringWidth(label);
				}
				g.drawString(label, labelLeft, y);
				if (values != null)
				{
					g.setFont(VALUE_FONT);
					g.setColor(VALUE_COLOR);
					// values is read at the same index as strings, so it must have at least as
					// many entries.
					String value = values[i];
					g.drawString(value, left + w1, y);
				}
	
				y += lineHeight;
			}
		}
	}
}
