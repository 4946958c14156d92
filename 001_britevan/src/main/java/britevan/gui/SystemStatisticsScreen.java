/*
 * Builds one of four system-statistics pages as HTML: instrument identity, memory use, component
 * revisions or battery data. The type passed to the constructor picks the page. installScreen gets
 * the page from makeContent, which sends getStatData to a per-type builder, and passes it to the
 * inherited htmlRenderer before the base install. On the revision page a wait panel is painted
 * first, because the content is built on the same call. On the battery page a power-supply
 * listener refreshes the page and the recondition button, and uninstallScreen removes that
 * listener. Memory figures are parsed from the output of df and /proc/meminfo, each run as a
 * system process.
 */
package britevan.gui;

import britevan.gui.html.HTMLScreen;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.ScreenButton;
import britevan.measurement.MeasurementFactory;
import britevan.util.SystemProcess;
import britevan.util.Text;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SystemStatisticsScreen extends HTMLScreen
{
/*<<============================================================================>>*/

	//Static
	public static final int INSTRUMENT = 0;
	public static final int MEMORY     = 1;
	public static final int REVISION   = 2;
	public static final int BATTERY    = 3;

	//Fields
	private ScreenButton reconditionButton;
	/**
	 * Fixed at construction, so a screen always shows the same page; every type check in this
	 * class reads it.
	 */
	private final int screenType;
	/**
	 * Set only for battery screens and kept so uninstallScreen can remove the same listener
	 * instance it added.
	 */
	private PowerSupplyMonitor.ChangeListener powerSupplyListener;


/*<<============================================================================>>*/
	//Construction

	public SystemStatisticsScreen(ScreenManager parent, int type)
	{
		super( parent, false, "" );
		screenType = type;
	}

/*<<============================================================================>>*/
	//Public Methods

	public void installScreen( ScreenManager manager )
	{
		// For battery screens this menu is changed below and installed after super.installScreen,
		// so it replaces whatever right menu the base install put in place.
		Menu rightMenu = super.buildRightMenu();

		// in the case of Revision a wait message is shown while the revision info of the components is retrieved
		if(screenType == REVISION)
		{
			// paintImmediately paints at once rather than queueing a repaint, so the wait message
			// is visible before makeContent below starts the revision retrieval.
			manager.installLeftMenu( new Menu("", new MenuItem[]{}) );
			manager.installRightMenu(new Menu("", new MenuItem[]{}) );
			JPanel panel = new MessagePanel();
			manager.installDisplay(panel);
			manager.getLeftMenuPanel().paintImmediately(new Rectangle(manager.getLeftMenuPanel().getSize()));
			manager.getRightMenuPanel().paintImmediately(new Rectangle(manager.getRightMenuPanel().getSize()));
			panel.paintImmediately(new Rectangle(manager.getInstalledDisplay().getSize()));
		}

		if(screenType == BATTERY)
		{
			// Slot 3 gets the recondition button and slot 6 is relabelled Back, so the base right
			// menu must have at least seven items.
			rightMenu.setMenuItem(createReconditionButton(), 3);
			rightMenu.getItems()[6].setText(Text.Back);

			powerSupplyListener = new PowerSupplyMonitor.ChangeListener()
				{
					public void stateChanged()
					{
						PowerSupplyMonitor monitor = PowerSupplyMonitor.instance();
						reconditionButton.setEnabled(monitor.isReconditioningSupported());
						htmlRenderer.setText(makeContent());
						htmlRenderer.repaint();
					}
				};
			PowerSupplyMonitor.instance().addChangeListener(powerSupplyListener);
		}

		// This is where the per-type data is gathered, including the revision retrieval and the df
		// and meminfo processes.
		htmlRenderer.setText(makeContent());
		htmlRenderer.render();
		super.installScreen( manager );

		if(screenType == BATTERY)
		{
			manager.installRightMenu(rightMenu);
		}

	}

	/**
	 * The button starts disabled and is enabled only by the listener's stateChanged, so it stays
	 * disabled until the first power-supply change.
	 */
	MenuItem createReconditionButton()
	{
		reconditionButton = ScreenButton.newPushingButtonWithArrow(
				Text.Recondition_Battery, new BatteryReconditionScreen());
		reconditionButton.setEnabled(false);
		return reconditionButton;
	}

	public void uninstallScreen(ScreenManager manager)
	{
		// Only battery screens registered a listener, so only they remove one.
		if (screenType == BATTERY)
		{
			PowerSupplyMonitor monitor = PowerSupplyMonitor.instance();
			monitor.removeChangeListener(powerSupplyListener);
		}
		super.uninstallScreen(manager);
	}

	protected String makeContent()
	{
		// Newlines in the statistic name become spaces so the h1 title stays on one line.
		return "<html><body><h1>" + Text.System_Statistics + " -- " +
			getStatisticName( screenType ).replace( '\n', ' ' ) + "</h1>" +
			getStatData() + "</body></html>";
	}

	protected String getStatData()
	{
		switch( screenType )
		{
			case INSTRUMENT:
				return instrumentData();
			case MEMORY:
				return memoryData();
			case REVISION:
				return revisionData();
			case BATTERY:
				return PowerSupplyReader.readBatteryData();
		}

		return "";
	}

	String getStatisticName()
	{
		return getStatisticName( screenType );
	}

/*<<============================================================================>>*/
	//Private/Protected Methods

	static String getStatisticName( int type )
	{
		switch( type )
		{
			case INSTRUMENT:
				return Text.Instrument_n_Info;
			case MEMORY:
				return Text.Memory;
			case REVISION:
				return Text.Rev_Info;
			case BATTERY:
				return Text.Battery;
		}

		return "";
	}

	/**
	 * Three label/value rows (model, serial, host), preceded by a blank spacer row.
	 */
	private String instrumentData()
	{
		MeasurementFactory factory = MeasurementFactory.instance();

		StringBuffer sb = new StringBuffer( "<table>" );
		sb.append( "<tr><td colspan=2> &nbsp; </td></tr>" );
		sb.append( "<tr><td width=\"30%\"><b>" + Text.Model_numberSymbol + "</b></td>" );
		sb.append( "<td width=\"70%\">" + factory.getModel() + "</td></tr>" );
		sb.append( "<tr><td width=\"30%\"><b>" + Text.Serial_numberSymbol + "</b></td>" );
		sb.append( "<td width=\"70%\">" + factory.getSerial() + "</td></tr>" );
		sb.append( "<tr><td width=\"30%\"><b>" + Text.Host_ID + "</b></td>" );
		sb.append( "<td width=\"70%\">" + factory.getHost() + "</td></tr></table>" );
		return sb.toString();
	}

	private String memoryData()
	{
		// Expected order is RAM total, RAM free, disk total, disk available, as returned by
		// getMemoryInfo.
		String data[] = getMemoryInfo();

		StringBuffer sb = new StringBuffer( "<table>" );
		sb.append( "<tr><td colspan=3> &nbsp; </td></tr>" );
		sb.append( "<tr><td width=\"35%\"><b><u>Device</u></b></td>" );
		sb.append( "<td width=\"30%\"><b><u>Size</u></b></td>" );
		sb.append( "<td width=\"35%\"><b><u>Available</u></b></td></tr>" );
		sb.append( "<tr><td colspan=3> &nbsp; </td></tr>" );
		sb.append( "<tr><td width=\"35%\">" );
		sb.append( "System RAM" );
		sb.append( "</td>" );
		sb.append( "<td width=\"30%\">" );
		sb.append( data[ 0 ] );
		sb.append( "</td>" );
		sb.append( "<td width=\"35%\">" );
		sb.append( data[ 1 ] );
		sb.append( "</td></tr>" );
		sb.append( "<tr><td width=\"35%\">" );
		sb.append( "Internal Flash" );
		sb.append( "</td>" );
		sb.append( "<td width=\"30%\">" );
		sb.append( data[ 2 ] );
		sb.append( "</td>" );
		sb.append( "<td width=\"35%\">" );
		sb.append( data[ 3 ] );
		sb.append( "</td></tr></table>" );
		return sb.toString();
	}

	String[] getMemoryInfo()
	{
		// These placeholders stay visible if the process output has no matching line.
		String ramTotal  = "ramT";
		String ramAvail  = "ramA";
		String diskTotal = "diskT";
		String diskAvail = "diskA";

		SystemProcess diskProcess = new SystemProcess( "df" );
		diskProcess.execute( true );
		Vector diskProcessOutput = diskProcess.getProcessOutput();

		for( int i = 0; i < diskProcessOutput.size(); i++ )
		{
			String index  = ( String )diskProcessOutput.elementAt( i );

			// Each line ending in "/flash" or "/" overwrites the values, so the last matching line
			// wins. With "/dev/root 62000 41000 21000 66% /", field 1 gives "62000 kB" and field 3
			// gives "21000 kB" (the size and available columns).
			if( index.trim().endsWith( "/flash" ) || index.trim().endsWith( "/" ) ) {
				diskTotal = getField(index, 1) + " kB";
				diskAvail = getField(index, 3) + " kB";
			}

		}

		SystemProcess memProcess = new SystemProcess( "cat /proc/meminfo" );
		memProcess.execute( true );
		Vector memProcessOutput = memProcess.getProcessOutput();

		for( int i = 0; i < memProcessOutput.size(); i++ )
		{
			String index  = ( String )memProcessOutput.elementAt( i );

			// The label is cut by length and the rest trimmed: "MemTotal:   1024000 kB" becomes
			// "1024000 kB". The value keeps its own unit, so no " kB" is added.
			if( index.startsWith("MemTotal:") )
				ramTotal = index.substring( 9 ).trim();
			else if( index.startsWith("MemFree:") )
				ramAvail = index.substring( 8 ).trim();
		}

		return new String[]{ ramTotal, ramAvail, diskTotal, diskAvail };
	}

	// returns the space-separated field of the line at the given zero-based position
	private String getField(String line, int targetField)
	{
		// Counts runs of non-space characters. count starts at -1 so the first run is field 0.
		// Only ' ' separates fields, so tabs count as field characters. For "  a  bb c" and target
		// 1 the result is "bb"; a target past the last field gives "".
		char chars[] = line.toCharArray();
		StringBuffer value = new StringBuffer();
		int count = -1;
		boolean last = false;
		int i = 0;
		for (; i < chars.length; i++)
		{
			char ch = chars[i];
			boolean nonSpace = !(ch == ' ');
			if (!last && nonSpace) count++;
			if (nonSpace && count == targetField) value.append(ch);
			last = nonSpace;
		}

		return value.toString();
	}


	String revisionData()
	{
		// GUI version, build timestamp and JVM rows come first. retrieveRevisionInfo is called
		// before the names and revisions are read, which makes this method the slow step that the
		// wait panel covers.
		StringBuffer revision = new StringBuffer( 1024 );
		revision.append ( "<table><tr><td width=\"40%\"><B>Component</B></td><td width=\"60%\"><B>Revision</B></td></tr><tr><td colspan=2> &nbsp; </td></tr>" );
		appendRevisionRow(revision,"gui_version", VersionPopup.getVersion());
		appendRevisionRow(revision,"gui_timestamp", getBuildTimestamp());
		appendRevisionRow(revision,"jvm_version", getJVMVersionString());

		MeasurementFactory factory = MeasurementFactory.instance();
		factory.retrieveRevisionInfo();
		String[] namesList = factory.getRevisionComponentNames();
		for( int i = 0; i < namesList.length; i++)
		{
			String name = namesList[ i ];
			appendRevisionRow(revision,name, factory.getComponentRevision(name));
		}

		revision.append( "<tr><td colspan=2> &nbsp; </td></tr></table>" );

		return revision.toString();
	}

	private String getJVMVersionString()
	{
		StringBuffer version = new StringBuffer();
		// A missing java.vm.name appends "null". The version falls back from java.vm.version to
		// jvm.version to Text.Unknown.
		version.append( System.getProperty( "java.vm.name" ) );
		version.append( " version " );
		String vmVersion = System.getProperty( "java.vm.version" );
		if( vmVersion == null ) vmVersion = System.getProperty( "jvm.version" );
		if( vmVersion == null ) vmVersion = Text.Unknown;
		version.append( vmVersion );
		return version.toString();
	}

	private void appendRevisionRow(StringBuffer revision, String componentName, String revisionString)
	{
		revision.append( "<tr><td width=\"40%\">" );
		// The component key is mapped through Text.getServerName for display; the revision text is
		// appended as given.
		revision.append( Text.getServerName(componentName) );
		revision.append( "</td>" );
		revision.append( "<td width=\"60%\">" );
		revision.append( revisionString );
		revision.append( "</td></tr>" );
	}

	private String getBuildTimestamp()
	{
		// The class is looked up once and cached in the static field. The leading slash resolves
		// the resource from the classpath root.
		Class popupClass = versionPopupClass != null ? versionPopupClass :
			(versionPopupClass = classForName("britevan.gui.VersionPopup"));
		InputStream timestampStream = popupClass.getResourceAsStream("/britevan/timestamp.bld");
		if (timestampStream == null)
			return "no timestamp file (Ant should generate this)";

		InputStreamReader timestampFile = new InputStreamReader(timestampStream);
		try
		{
			StringBuffer buffer = new StringBuffer();
			char[] line = new char[100];
			int count;
			// Reads 100-character chunks until read returns -1 and returns the whole file text. A
			// missing file or a read error returns a message instead.
			while((count = timestampFile.read(line)) >= 0)
				buffer.append(line, 0, count);

			return buffer.toString();

		}
		catch (IOException ioe)
		{
			return "timestamp file failure";
		}
		finally
		{
			try
			{
				// A failure to close is ignored, so it cannot replace the value already being
				// returned.
				timestampFile.close();
			} catch (IOException e) {}
		}
	}

	static Class versionPopupClass;

	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError, an unchecked Error, so
	 * callers need no try block.
	 */
	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException cnfe)
		{
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}
	/**
	 * Centred wait label on a white panel with a lowered bevel border, shown only while revision
	 * data loads.
	 */
	static class MessagePanel extends JPanel
	{
		public MessagePanel()
		{
			super();
			JComponent label = new JLabel( Text.Please_wait_while_the_revision_info_loads );
			((JLabel)label).setVerticalAlignment(JLabel.CENTER);
			((JLabel)label).setHorizontalAlignment(JLabel.CENTER);
			setLayout(new BorderLayout());
			add(label,BorderLayout.CENTER);
			setBackground(Color.white);
			setBorder(BorderFactory.createLoweredBevelBorder());
		}
	}
}
