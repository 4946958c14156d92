/*
 * Runs a time-base DAC adjustment as two pages: a setup page with instructions, Continue and
 * Cancel, then a results page that compares the existing and newly created DAC settings and offers
 * Store, Repeat and Finish. The flow branches on whether the time/frequency reference is internal
 * GPS. With internal GPS, Continue follows GPS dot colour and PPS state. Pressing it while GPS is
 * locked issues a create query, then an existing query. Without internal GPS, Continue switches
 * the reference setting and rebuilds the setup page. installScreen registers a modal key manager
 * and a PPS listener, and uninstallScreen reverses both. The Command fields are state shared by
 * all buttons.
 */
package britevan.gui;

import britevan.gui.html.HTMLRenderer;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.PushButton;
import britevan.gui.tablelayout.TableLayout;
import britevan.gui.tablelayout.TableLayoutConstraints;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.measurement.Command;
import britevan.measurement.CommandTimeoutException;
import britevan.measurement.DisplayGlobalMeasurementSettings;
import britevan.measurement.MeasurementFactory;
import britevan.measurement.TimeFreqRefMeasurementSettings;
import britevan.util.HydroBorderPainterConfig;
import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.Resources;
import britevan.util.Text;
import britevan.util.TextMessage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class TimeBaseAdjustmentScreen extends Screen
{
	/**
	 * The logger is keyed on this class, looked up by name and cached in a static field.
	 */
	private Logger logger = LogManager.getLogger(timeBaseScreenClass != null ? timeBaseScreenClass :
		(timeBaseScreenClass = classForName("britevan.gui.TimeBaseAdjustmentScreen")));
	/**
	 * Resources are loaded under the caution-error screen's class name, so the border config below
	 * comes from that resource set.
	 */
	private static final Resources res = Resources.getResources(
		(TimeBaseAdjustmentScreen.cautionErrorScreenClass != null ? TimeBaseAdjustmentScreen.cautionErrorScreenClass :
		(TimeBaseAdjustmentScreen.cautionErrorScreenClass =
	 		classForName("britevan.gui.CautionErrorMessageScreen"))).getName());
	private static final HydroBorderPainterConfig BORDER_CONFIG = res.getBorderConfig("border");
	private PushButton continueButton;
	/**
	 * Package-visible because the L key handler also presses it. Both Cancel and Finish pop the
	 * screen and then turn the GPS location display off.
	 */
	PushButton
	cancelButton = new PushButton( Text.Cancel, getContextString("system.adjustments.cancel"),
	  new ActionListener()
	  {
		public void actionPerformed(ActionEvent evt)
		{
			getScreenManager().popScreen();
			turnOffGpsDisplay();
		}
	} );
	private PushButton
	finishButton = new PushButton( Text.Finish, getContextString("system.adjustments.finish"),
	  new ActionListener()
	  {
		public void actionPerformed(ActionEvent evt)
		{
			getScreenManager().popScreen();
			turnOffGpsDisplay();
		}
	} );

	/**
	 * createResponse is the newest create-type query result and is what Store sends.
	 * existingResponse holds the stored setting. Both stay null until a GPS Continue succeeds.
	 */
	private Command createResponse;
	private Command existingCommand;
	private Command repeatCommand;
	private Command existingResponse;
	/**
	 * Acts only with internal GPS: a PPS value of 1 enables Continue and any other value disables
	 * it. continueButton is assigned in createRightMenu, which runs before the listener is added
	 * at the end of installScreen.
	 */
	private ValueListener ppsListener = new ValueListener()
	{
		public void valueChanged(ValueInterface modelObject)
		{
			if(TimeFreqRefMeasurementSettings.instance().isInternalGps())
			{
				if(modelObject.intValue() == 1)
					continueButton.setEnabled(true);
				else
					continueButton.setEnabled(false);
			}
		}
	};


	public void installScreen(ScreenManager manager)
	{
		super.installScreen(manager);
		getScreenManager().installLeftMenu(new Menu(Text.System, new MenuItem[0]));
		getScreenManager().installRightMenu(createRightMenu());
		getScreenManager().installDisplay(createPanel());

		// Modal key handling: L presses Cancel and every other key goes to soft-key processing,
		// until uninstallScreen replaces the manager.
		GlobalKeyManager.registerInstance(new ModalKeyManager(manager)
		{
			public void processKeyPress(KeyEvent evt)
			{
				if( evt.getKeyCode() == KeyEvent.VK_L )
					cancelButton.press();
				else
					processSoftkeyPress( evt );
			}
		});

		// Both commands are built once per install and reused for every query; only the type
		// property differs.
		repeatCommand = new Command("getRxDacSetting");
		repeatCommand.addProperty("type", "create");
		existingCommand = new Command("getRxDacSetting");
		existingCommand.addProperty("type", "existing");

		TimeFreqRefMeasurementSettings.instance().getPpsState().addValueListener(ppsListener);
	}

	public void uninstallScreen(ScreenManager manager)
	{
		super.uninstallScreen(manager);
		GlobalKeyManager.makeInstance(manager);
		TimeFreqRefMeasurementSettings.instance().getPpsState().removeValueListener(ppsListener);
	}

	private JComponent createPanel()
	{
		HTMLRenderer instructions = new HTMLRenderer();
		// Internal GPS shows the setup instructions; otherwise the GPS instructions are shown.
		if(TimeFreqRefMeasurementSettings.instance().isInternalGps())
			instructions.setText(TextMessage.ADJUSTMENT_SETUP);
		else
			instructions.setText(TextMessage.ADJUSTMENT_GPS);
		instructions.render();

		return new BorderWrapper(instructions, BORDER_CONFIG, true);
	}

	private Menu createRightMenu()
	{
		MultiStateActuatorButton gpsOnOff = null;

		if(TimeFreqRefMeasurementSettings.instance().isInternalGps())
		{
			continueButton = createAdjustmentSetupContinueButton();
			gpsOnOff = new MultiStateActuatorButton( DisplayGlobalMeasurementSettings.instance().getGpsLocationToggle(),
				getContextString("gps") );
			// Continue starts disabled unless the GPS dot is green; after that, the PPS listener
			// controls it. In the menu below, slot 0 is Continue, slot 3 the GPS toggle (null
			// without internal GPS) and slot 6 Cancel.
			if(getScreenManager().getGpsDotColor() != Color.green && TimeFreqRefMeasurementSettings.instance().isInternalGps())
			{
				continueButton.setEnabled(false);
			}
			else
				continueButton.setEnabled(true);
		}
		else
		{
			continueButton = createNotGpsContinueButton();
		}

		return new Menu( Text.Time_Base_Adj,
	 	new MenuItem[]
	  	{
		  	continueButton,
		  	null,
			null,
			gpsOnOff,
			null,
			null,
		  	cancelButton
	  	} );
	}

	private void turnOffGpsDisplay()
	{
		// Writes only when the toggle is 1, so a toggle that is already off is not set again.
		if(DisplayGlobalMeasurementSettings.instance().getGpsLocationToggle().intValue() == 1)
			DisplayGlobalMeasurementSettings.instance().getGpsLocationToggle().setValue(0);
	}

	private PushButton createAdjustmentSetupContinueButton()
	{
		return new PushButton( Text.Continue, getContextString("system.adjustments.continue"),
		  new ActionListener()
		  {
			public void actionPerformed(ActionEvent evt)
			{
				// Pressing Continue while GPS is not locked does nothing.
				if(getScreenManager().isGpsLocked())
				{
					turnOffGpsDisplay();
					try
					{
						// The create response must be fetched before the existing one, so the
						// results panel shows both. On timeout or interrupt, only a log entry is
						// made and the setup display and menu stay.
						setCreateResponse();
						setExistingResponse();
						installResultsScreenRightMenu();
						// The existing setting goes in the Old column and the create result in the
						// New column.
						getScreenManager().installDisplay(createResultsPanel(existingResponse, createResponse));
					}
					catch (CommandTimeoutException timeoutException)
					{
						logger.error("no response from server for getRxDacSetting");
					}
					catch( InterruptedException ie )
					{
						logger.error("no response from server for getRxDacSetting");
					}
				}
			}
		} );
	}

	protected void setExistingResponse() throws CommandTimeoutException, InterruptedException
	{
		// If call throws, the assignment does not happen and the field keeps its previous
		// response.
		existingResponse = MeasurementFactory.instance().getCommandProcessor().call(existingCommand, "setRxDacSetting");
	}

	protected void setCreateResponse() throws CommandTimeoutException, InterruptedException
	{
		createResponse = MeasurementFactory.instance().getCommandProcessor().call(repeatCommand, "setRxDacSetting");
	}

	private Component createResultsPanel(Command oldSetting, Command newSetting)
	{
		// Row 0 holds the title across all columns, row 1 the Old/New headers, row 2 the DAC
		// values, rows 3 and 4 the date and time, and row 5 the note spanning columns 1 to 3.
		JPanel resultsPanel = new JPanel( new TableLayout(new float[][]
		   {
			   {0.05f, 0.33f, 0.33f, -1.0f, 0.05f},
			   {-1.0f, 0.1f, 0.1f, 0.1f, 0.1f, 0.5f}
	   		}));
		resultsPanel.setBackground(Color.white);

		JComponent component = new JLabel("Time Base Adjustment", SwingConstants.CENTER);
		component.setFont(new Font("SansSerif", Font.BOLD, 16));

		resultsPanel.add(component, TableLayoutConstraints.newSpan(0, 0, 4, 0));
		resultsPanel.add(createLabel(Text.Old), TableLayoutConstraints.newCell(2, 1));
		resultsPanel.add(createLabel(Text.New), TableLayoutConstraints.newCell(3, 1));

		resultsPanel.add(createLabel(Text.Time_Base_DAC_Setting),
		  TableLayoutConstraints.newCell(1, 2));
		resultsPanel.add(createLabel(oldSetting.getProperty(Property_Dac)),
		  TableLayoutConstraints.newCell(2, 2));
		resultsPanel.add(createLabel(newSetting.getProperty(Property_Dac)),
		  TableLayoutConstraints.newCell(3, 2));

		resultsPanel.add(createLabel(Text.Calibration_Time), TableLayoutConstraints.newCell(1, 3));
		resultsPanel.add(createLabel(getDate(oldSetting)), TableLayoutConstraints.newCell(2, 3));
		resultsPanel.add(createLabel(getDate(newSetting)), TableLayoutConstraints.newCell(3, 3));
		resultsPanel.add(createTimeLabel(getTime(oldSetting)), TableLayoutConstraints.newCell(2, 4));
		resultsPanel.add(createTimeLabel(getTime(newSetting)), TableLayoutConstraints.newCell(3, 4));

		JPanel panel = new JPanel( new BorderLayout() );
		panel.setBackground(null);
		JLabel label = createLabel( Text.Store_And_Repeat_Information );
		panel.add(label, BorderLayout.CENTER);

		resultsPanel.add(panel, TableLayoutConstraints.newSpan(1, 5, 3, 5));

		return resultsPanel;
	}

	private JLabel createLabel(String text)
	{
		JLabel label = new JLabel(text);
		label.setFont(new Font("SansSerif", Font.BOLD, 12));

		return label;
	}

	private JLabel createTimeLabel(String text)
	{
		JLabel label = new JLabel(text);
		label.setVerticalAlignment(SwingConstants.TOP);
		label.setFont(new Font("SansSerif", Font.BOLD, 12));

		return label;
	}

	protected String getTime(Command command)
	{
		// utc is in seconds and Date takes milliseconds, hence the *1000. A value of 0 gives a
		// blank time here and Text.Factory as the date. A missing or non-numeric value throws
		// NumberFormatException. Example: utc 86400 in a UTC default zone gives 00:00:00 and
		// 01/02/1970.
		long utc = Long.parseLong(command.getProperty("utc"));
		if(utc == 0)
			return "";

		Date date = new Date(utc*1000);
		DateFormat time = new SimpleDateFormat("HH:mm:ss");
		time.setTimeZone(TimeZone.getDefault());
		return time.format(date);
	}

	protected String getDate(Command command)
	{
		long utc = Long.parseLong(command.getProperty("utc"));
		if(utc == 0)
			return Text.Factory;

		Date date = new Date(utc*1000);
		DateFormat month = new SimpleDateFormat("MM/dd/yyyy");
		month.setTimeZone(TimeZone.getDefault());
		return month.format(date);
	}

	void installResultsScreenRightMenu()
	{
		getScreenManager().installRightMenu(createResultsScreenRightMenu());
	}

	protected Menu createResultsScreenRightMenu()
	{
		// Slot 0 is Store, slot 1 Repeat and slot 6 Finish.
		return new Menu( Text.Time_Base_Adj,
	   	new MenuItem[]
		{
			new PushButton( Text.Store, getContextString("adjustment.store"),
		   	 new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					// send waits for no reply. The existing setting is then re-queried so the Old
					// column can show what was stored. If that fails, the panel is redrawn with
					// the previous existingResponse.
					MeasurementFactory.instance().getCommandProcessor().send(createResponse);
					try
					{
						setExistingResponse();
					}
					catch (CommandTimeoutException timeoutException)
					{
						logger.error("no response from server for getRxDacSetting");
					}
					catch ( InterruptedException ie )
					{
						logger.error("no response from server for getRxDacSetting");
					}
					getScreenManager().installDisplay(createResultsPanel(existingResponse, createResponse));
				}
				} ),
				new PushButton( Text.Repeat, getContextString("adjustment.repeat"),
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						try
						{
							// Repeat re-queries only the create setting, so the Old column keeps
							// the last existing response.
							setCreateResponse();
							getScreenManager().installDisplay(createResultsPanel(existingResponse, createResponse));
						}
						catch (CommandTimeoutException timeoutException)
						{
							logger.error("no response from server for getRxDacSetting");
						}
						catch ( InterruptedException ie )
						{
							logger.error("no response from server for getRxDacSetting");
						}
					}
				}),
				null,
				null,
				null,
				null,
				finishButton
		} );
	}

	private PushButton createNotGpsContinueButton()
	{
		return new PushButton(Text.Continue, getContextString("system.adjustments.continue"),
		  new ActionListener()
		  {
			public void actionPerformed(ActionEvent evt)
			{
				// Sets the reference value to 30 and sends it, then rebuilds the menu and panel.
				// Both re-check isInternalGps, so the screen can switch to the GPS setup branch.
				TimeFreqRefMeasurementSettings.instance().getTimeFreqRef().setValue(30);
				TimeFreqRefMeasurementSettings.instance().getTimeFreqRef().send();
				getScreenManager().installRightMenu(createRightMenu());
				getScreenManager().installDisplay(createPanel());
			}
		} );
	}


	static Class timeBaseScreenClass;
	static Class cautionErrorScreenClass;

	/**
	 * Same conversion to NoClassDefFoundError as in the field initializers' other lookups, so they
	 * need no try block.
	 */
	static Class classForName(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException cnfe)
		{
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}
	/**
	 * Property key read from both responses to fill the DAC row of the results table.
	 */
	public final static String Property_Dac = "dac";
}
