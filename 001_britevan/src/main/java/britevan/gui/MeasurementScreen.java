package britevan.gui;

import britevan.gui.analyzer.Analyzer;
import britevan.gui.analyzer.TraceAnalyzer;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuButton;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.SigGenButtonFactory;
import britevan.gui.menu.SimpleMenuButton;
import britevan.gui.menu.StateButton;
import britevan.gui.menu.StateButtonGroup;
import britevan.gui.menu.SubMenuButton;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.measurement.Actuator;
import britevan.measurement.Command;
import britevan.measurement.CommandProcessor;
import britevan.measurement.DisplayGlobalMeasurementSettings;
import britevan.measurement.ListActuator;
import britevan.measurement.LongActuator;
import britevan.measurement.MeasurementFactory;
import britevan.measurement.MeasurementListener;
import britevan.util.EventDispatchThread;
import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.OptionSecurity;
import britevan.util.Text;
import britevan.util.UIHelper;

import java.awt.Component;
import java.io.PrintWriter;

/**
 * Base implementation of the measurement screens for the various application modes.  
 * A MeasurementScreen represents the upper level implementation of a measurement screen,
 * connecting together an Analyzer with the button hierarchy defined for the screen.
 *
 */
public abstract class MeasurementScreen extends britevan.gui.Screen implements OptionSecurity {
	
	/**
	 * The logger class is looked up lazily and cached in measurementScreenClass.
	 */
	private static final Logger logger = LogManager.getLogger(
			(MeasurementScreen.measurementScreenClass==null)?(MeasurementScreen.measurementScreenClass=classForName("britevan.gui.MeasurementScreen")):MeasurementScreen.measurementScreenClass);

	/** Command processor for screen for protocol command */
	private final CommandProcessor commandProcessor;
	/** Listener for averaging value change */
	private ValueListener averagingValueListener;
	/** Currently selected averaging actuator */
	private Actuator averagingState;
	
	/** Listener for the chan freq units change so we know when to replace the LongActuator with the ListActuator for step increment */
	private FreqChanUnitsHelper freqChanUnitsHelper;

	public MeasurementScreen() {
		commandProcessor = MeasurementFactory.instance().getCommandProcessor();
	}

	/*-----------------------------------------------------------------------------
	 * FRAMEWORK methods
	 *----------------------------------------------------------------------------*/

	/**
	 * Install the screen. 
	 *
	 * @param screenManager the screen manager
	 */
	public void installScreen(ScreenManager screenManager) {
		// The analyzer is set up before the menu and display are installed, because both use the
		// analyzer panel.
		super.installScreen(screenManager);
		
        // Initialize the analyzer
        setupAnalyzer();
        
        // Initialize the menu buttons installed on the left menu panel
        screenManager.installLeftMenu(buildLeftMenu());
        
        // Add the analyzer panel to the screen
        installAnalyzer(screenManager);

        // Make the components active
        commandProcessor.setActive(getMeasurementName());
		// The processor is made active for this measurement and the panel is registered for
		// measurements before the initial GET commands go out, so their replies have a receiver.
		addMeasurementListeners();
        
        // Execute GET command to initialize from trigger 
        sendInitialGetCommands();
        
        //Initialize display properties from analyzer when it is the first
        DisplayGlobalMeasurementSettings.instance().refresh();
		// Global display settings are refreshed before the subclass refresh, so subclasses see
		// current global values.
		refreshMeasurementSettings();

  		// Set the initial focus button via the <ENTER> key
	    pressHomeButton();

	}
	
	/**
	 * Uninstall the screen. 
	 *
	 * @param screenManager the screen manager
	 */
	public void uninstallScreen(ScreenManager screenManager) {
		// Listeners are detached before the analyzer is disposed, so late value changes do not
		// reach a disposed screen.
		if (freqChanUnitsHelper != null) {
			freqChanUnitsHelper.remove();
			freqChanUnitsHelper = null;
		}
		
		removeMeasurementListeners();
 
        // Make the components inactive
        commandProcessor.setInactive();
		if (getAnalyzer() != null) {
        	getAnalyzer().dispose();
		}
		// averagingState is cleared so a later build of the average button does not log the
		// duplicate-listener error.
		if (averagingState != null) {
			averagingState.removeValueListener(averagingValueListener);
			averagingState = null;			
		}
		super.uninstallScreen(screenManager);
	}


	protected void refreshMeasurementSettings() {
	} 


	/** Add the analyzer panel to the screen */
	protected void installAnalyzer(ScreenManager screenManager) {
		screenManager.installDisplay(getAnalyzerPanel());
	}
	
	/**
	 * Create a changeable frequency step button.
	 * This makes a check for channel, and substitutes the
	 * discrete enum actuator if that is true.
	 *
	 * The Menu must have an ActuatorEditor at the position in its list
	 * supplied by the x parameter
	 * 
	 */
	public void setupFreqChanUnitsListener(final Menu menu, int x)	{
		// Only one helper is kept. A second call replaces the field without removing the first
		// helper's listener.
		freqChanUnitsHelper = new FreqChanUnitsHelper(menu, x);
		freqChanUnitsHelper.add();
		// The correct step button is installed right away, since the listener fires only on later
		// unit changes.
		freqChanUnitsHelper.installProperStepButton();
	}
	
	/**
	 * The analyzer panel must implement MeasurementListener, or this cast throws.
	 */
	protected void addMeasurementListeners() {
		MeasurementFactory.instance().
			getMeasurementReader().addMeasurementListener((MeasurementListener)getAnalyzerPanel(), getMeasurementClass());
	}

	protected void removeMeasurementListeners() {
		MeasurementFactory.instance().
				getMeasurementReader().removeMeasurementListener((MeasurementListener)getAnalyzerPanel(), getMeasurementClass());
	}
   
	public String getTopic() {
		return getMeasurementName();
	}
    
	public String getDisplayTopic() {
		StringBuffer displayTopic = new StringBuffer();
		displayTopic.append("display." + getTopic());
		return displayTopic.toString();
	}
	
    /** Executed GET commands to retrieve initial state */
  	private void sendInitialGetCommands() {
        Command commands[] = getInitialGetCommands();
        for (int i=0; i<commands.length; i++) {
            commandProcessor.send(commands[i]);
        }
    }

	/**
	 * Create an Average sweep button with the state button for single/continuous
	 * and a submenu button for averaging count.
	 * Keep track of the value listener and remove it when the screen is removed
	 * from display.
	 */
	public MenuButton createAverageSweepButton(final LongActuator averageCountActuator,
		final ListActuator averageStateActuator) 
	{
		return buildAverageSweepButton(averageCountActuator, averageStateActuator);
	}
	
	private MenuButton buildAverageSweepButton(final LongActuator averageCountActuator,
		final ListActuator averageStateActuator) 
	{
		//All we are going to assume right now is that this button is only
		//created once. So keep track of the state listener.
		if (averagingState != null) {
			// Only one averaging listener is tracked, and uninstall removes only that one. A
			// second build logs a stack trace but still replaces the tracked listener, so the
			// earlier one is never removed.
			logger.error("should not build another button or listener will be added too many times, more that one", new Exception("Stack trace"));
		}
		averagingState = averageStateActuator;
		
		StateButtonGroup buttonGroup = new StateButtonGroup();
		StateButton continuousButton = new StateButton(Text.Continuous, 
						getContextString("averageSweepWithCR.averageSweepContinuous"),
						buttonGroup, new Command("resume"));
	
		StateButton singleButton = new StateButton(Text.Single, 
						getContextString("averageSweepWithCR.averageSweepSingle"),
						buttonGroup, new Command("single"));
		// Continuous is selected at start, whatever the instrument state. The initial GET commands
		// may update it later.
		buttonGroup.selectButton(continuousButton);
	
		//Disable averaging count when we are in not in a averaging mode:
		//averageContinuos, averageSingle, averageCompleted.
		final ActuatorEditor numAverageActuatorEditor =
			createNumAveragesButton(averageCountActuator);
		averagingValueListener = new ValueListener() {
		public void valueChanged(ValueInterface vi) {
			int value = vi.intValue();		
			// State values 1, 3 and 4 enable the count editor. The comment above names them as the
			// averaging-continuous, averaging-single and averaging-completed states.
			numAverageActuatorEditor.setEnabled(value == 1
				|| value == 3 || value == 4);
		}
	};
	
	averageStateActuator.addValueListener(averagingValueListener);
	
	// In the menu array, null leaves an empty slot between the sweep buttons and the averaging
	// controls.
	return new SimpleMenuButton(Text.Average_slash_n_Sweep,
		getContextString("averageSweepWithCR"),
	
		new Menu(Text.Average_slash_Sweep,
			new MenuItem[] {
				continuousButton, 
				singleButton, 
				null,
				new ActuatorSubMenuButton(averageStateActuator, 
					getContextString("averageSweepWithCR.averageSweepAveraging"), true),
			 	numAverageActuatorEditor
			}, 3
		)
	);
}

	private ActuatorEditor createNumAveragesButton(final LongActuator averageCountActuator) {
		return new ActuatorEditor(averageCountActuator,
			getContextString("averageSweepWithCR.averageSweepAverage"));
	}
		
	/** 
	 * Special button creation method for popup support menu 
	 * 	Used in SpectrumAnalysis, Scalar and Network Analysis 
	 */
	public MultiStateActuatorButton createInterferenceRejectionButton(
		final ListActuator interfRejActuator) 
	{
		return new MultiStateActuatorButton(interfRejActuator, 
			getContextString("interference.rejection"));
	}

	/*-----------------------------------------------------------------------------
	 * ABSTRACT METHODS
	 *----------------------------------------------------------------------------*/
	
	/** Construct the left menu specific to this screen. 
	 * @return the left menu for the screen.
	 */
	protected abstract Menu buildLeftMenu();
	
	/** Get the GET command to be executed as part of screen activation */
	protected abstract Command[] getInitialGetCommands();

	/** Get the name of the Measurement (used for addressing specific measurement in DCE)*/
	protected abstract String getMeasurementName();
	
	/** Setup the analyzer after the screen has been installed*/
	protected abstract void setupAnalyzer();
	
	/** Get the analyzer panel that draws the trace */
	protected abstract Component getAnalyzerPanel(); 

    /** Get the measurement class that this screen handles */
    protected abstract Class getMeasurementClass();

    protected Analyzer getAnalyzer() 
    { 
        // The panel returned by getAnalyzerPanel must also be an Analyzer, and for
        // getTraceAnalyzer a TraceAnalyzer, or these casts throw.
        return (Analyzer)getAnalyzerPanel();
    }

    public TraceAnalyzer getTraceAnalyzer()
    {
        return (TraceAnalyzer)getAnalyzer();
    }

	/*-----------------------------------------------------------------------------
	 * BRITEVAN STUFF
	 *----------------------------------------------------------------------------*/

	/**
	 * Override the default implementation to supply saveable data 
 	 * for storing to file or printing.
 	 *
	 * @param printWriter the writer to the stored file or print
 	 * @exception SaveDataUnsupportedException if this Screen does not
 	 * 										   support printing
	 */
	public void saveData(PrintWriter printWriter) throws SaveDataUnsupportedException 
	{
        // Screens whose analyzer is not Saveable report that saving is unsupported.
        if(getAnalyzer() instanceof Saveable)
            ((Saveable)getAnalyzer()).saveData(printWriter);
        else
            throw new SaveDataUnsupportedException();
	}

	public String optionName() 
	{
	    return getMeasurementName();
	}

	/*-----------------------------------------------------------------------------
	 * UTILITY METHODS
	 *----------------------------------------------------------------------------*/
	public static MenuItem createFreqChanUnitsButton() {
		return new MultiStateActuatorButton(DisplayGlobalMeasurementSettings.instance().getChanFreqUnits(), "units");
	}
	
	public static MenuItem createLossButton(LongActuator inputLossOutputFreqActuator, LongActuator inputLossInputFreqActuator,
										  ListActuator inputLossStateActuator, String tipText) {
		// the loss state actuator selects between the output and input frequency loss values
		TrimodeActuatorButton button = new TrimodeActuatorButton(inputLossStateActuator, tipText, new ValueInterface[]
			{ inputLossOutputFreqActuator, inputLossInputFreqActuator});
		// Index 1 is the input-frequency loss actuator in the array above.
		button.setReadOnlyValueIndex(1);   // the second value is read-only
		return button;
	}
	
	public MultiStateActuatorButton createPowerDetectorButton(ListActuator detector) {
		MultiStateActuatorButton Button= new MultiStateActuatorButton(detector, getContextString("powerDetector"));
		String firmWareVersion = MeasurementFactory.instance().getComponentRevision("RcvrFPGARev");
		// The power detector button is enabled only when the receiver FPGA revision is known and
		// is at least 0.3.
		Button.setEnabled( (firmWareVersion != null) && (UIHelper.compareVersionNumbers(firmWareVersion, "0.3") >= 0) );
		return Button;
	}	
	
	protected MenuItem createFrequencyStepButton() 
	{
		return new ActuatorEditor(DisplayGlobalMeasurementSettings.instance().getFrequencyStep(), getContextString("frequencyChannel.cfStep"));
	}
	
	public MenuItem createSigGenButton() {
        final boolean srcAvail = MeasurementFactory.instance().measurementAvailable("source");
        MenuItem[] sigGenMenuItems;
        if (srcAvail) {
           sigGenMenuItems = new MenuItem[] {SigGenButtonFactory.createFrequencyButton(this),
                    SigGenButtonFactory.createRfButton(this),
                    SigGenButtonFactory.createAmplitudeButton(this),
                    SigGenButtonFactory.createLossButton(this),
                    SigGenButtonFactory.createPersistButton(this, Text.Enable_n_Sig_Gen),
                    createModulationFormatButton()
          };
        } else {
        	// Without a source, the menu is built empty and the button is disabled.
        	sigGenMenuItems = new MenuItem[0];
        }
        final SubMenuButton sigGenSubMenuButton = new SubMenuButton(Text.Sig_Gen, 
            getContextString("sigGen"), 
            new Menu(Text.Sig_Gen, sigGenMenuItems), true);
        // Accelerator key needs to return from submenu
        sigGenSubMenuButton.getMenu().getItems()[6].setText(Text.Back);
        sigGenSubMenuButton.setEnabled(srcAvail);
        return sigGenSubMenuButton; 
	}
	
    public MenuItem createModulationFormatButton() { 
        final MenuItem modFormatButton = SigGenButtonFactory.createModulationFormatButton(this, 
            Text.Mod_Format);
        if(!modulationAvailable()) { 
            modFormatButton.setEnabled(false); 
        }
        return modFormatButton; 
    }

    public boolean modulationAvailable() { 
        return MeasurementFactory.instance().optionAvailable("cdmaSource"); 
    } 
	
	/**
	 * Swaps the step button in a frequency/channel menu whenever the
	 * channel/frequency units change.
	 */
	private class FreqChanUnitsHelper {
		private final Menu freqChanMenu;
		private final int stepButtonIndex;
		
		/** Listener for channel freq unit change */
		private final ValueListener freqChanUnitsListener =
			new ValueListener() {
				public void valueChanged(ValueInterface vi) {
					// The step button swap runs on the event thread. The repaint below is
					// requested right away, possibly before the swap.
					EventDispatchThread.runOnEventThread("freqChanUnitsListener", new Runnable() {
						public void run() {
							installProperStepButton();
						}
					});
					
					getScreenManager().getRightMenuPanel().repaint();
				}
			};

			public FreqChanUnitsHelper(final Menu freqChanMenu, int stepButtonIndex) {
				this.freqChanMenu = freqChanMenu;
				this.stepButtonIndex = stepButtonIndex;
			}
			
			public void add() {
				DisplayGlobalMeasurementSettings.instance().getChanFreqUnits().
						addValueListener(freqChanUnitsListener);
			}
			
			public void remove() {
				DisplayGlobalMeasurementSettings.instance().getChanFreqUnits().
						removeValueListener(freqChanUnitsListener);
			}
			
			public void installProperStepButton() {
				// Install the proper frequency control button
				final DisplayGlobalMeasurementSettings gState =
					DisplayGlobalMeasurementSettings.instance();
				
				MenuItem button = null;
				// In channel mode, the channel step actuator replaces the frequency step editor at
				// the same menu index.
				if (gState.isChannelSelected()) {
					button = new ActuatorEditor(gState.getChannelStep(), getContextString("frequencyChannel.cfStep"));
				} else {
					button = createFrequencyStepButton();
				}
				
				freqChanMenu.setMenuItem(button, stepButtonIndex);
			}
	};

	/*-----------------------------------------------------------------------------
	 * private methods
	 *----------------------------------------------------------------------------*/
	static Class measurementScreenClass;
    static Class classForName(String cname) 
    {
        try { return Class.forName(cname); }
        catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
    }
}
