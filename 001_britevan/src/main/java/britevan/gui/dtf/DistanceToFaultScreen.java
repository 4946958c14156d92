/*
 * Builds the distance-to-fault screen's menus and keeps them in step with the shared DTF and
 * system settings singletons. buildLeftMenu creates the cable list buttons, the attenuation and
 * velocity editors and the freq/dist submenu. It reads analyzer and markerButtonFactory, so
 * setupAnalyzer has to run before it. installScreen fills slots 2–4 of that submenu and registers
 * three value listeners, which uninstallScreen removes again. A cable-type change swaps the button
 * in slot 1 of cableTypeMenu and enables either the list buttons or the manual editors; picking a
 * cable from a list sends its attenuation and velocity to the settings.
 */
package britevan.gui.dtf;

import britevan.gui.ActuatorEditor;
import britevan.gui.ListActuatorButton;
import britevan.gui.MeasurementScreen;
import britevan.gui.MultiStateActuatorButton;
import britevan.gui.ScreenManager;
import britevan.gui.calibration.AntennaCalibrateScreen;
import britevan.gui.marker.MarkerButtonFactory;
import britevan.gui.menu.ClearCalButton;
import britevan.gui.menu.ItemSelectionEvent;
import britevan.gui.menu.ItemSelectionListener;
import britevan.gui.menu.LevelButtonFactory;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.PushButton;
import britevan.gui.menu.SimpleMenuButton;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.measurement.Command;
import britevan.measurement.DistanceToFaultMeasurement;
import britevan.measurement.DtfMeasurementSettings;
import britevan.measurement.ListActuator;
import britevan.measurement.MeasurementFactory;
import britevan.measurement.SystemMeasurementSettings;
import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.Text;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class DistanceToFaultScreen extends MeasurementScreen {
	private static final Logger logger = LogManager.getLogger(DistanceToFaultScreen.class);

	/**
	 * Mode 0 of the dist/freq setting: installDistFreqButtons shows editable start/stop
	 * frequencies and window length, while mode 1 shows the calculated frequencies read-only.
	 */
	private static final int DTF_UNCALIBRATED_MODE = 0;


	private ClearCalButton clearCalButton;

	private MarkerButtonFactory markerButtonFactory;

	/**
	 * rgListButton, heliaxListButton and naCableListButton are the candidates for slot 1 of
	 * cableTypeMenu; handleCableTypeChange installs one of them per cable type.
	 */
	private MenuItem rgListButton;
	private MenuItem heliaxListButton;
    private MenuItem cableAttenuationButton;
	private MenuItem naCableListButton;

	private MenuItem cableVelocityButton;
	private DistanceToFaultAnalyzer analyzer;
    /**
     * Registered on the cable-type toggle's actuator in installScreen, so every toggle re-runs
     * handleCableTypeChange with the new type.
     */
    private ValueListener cableTypeValueListener = new ValueListener() {
		public void valueChanged(ValueInterface vi) {
			handleCableTypeChange(vi.intValue());
		}
	};

	/**
	 * Rebuilds slots 2–4 of freqDistMenu whenever the dist/freq mode changes, because each mode
	 * binds those slots to different actuators.
	 */
	private ValueListener distFreqModeValueListener = new ValueListener() {
		public void valueChanged(ValueInterface vi) {
			installDistFreqButtons();
		}
	};

	/**
	 * Keeps marker x-value labels in the units chosen by the DTF units setting.
	 */
	private ValueListener unitsChangeListener = new ValueListener() {
		public void valueChanged(ValueInterface vi) {
			markerButtonFactory.updateMarkerXValueUnits();
		}
	};
    /**
     * Built during field initialisation, ahead of the constructor body, so it already exists when
     * createCableTypeButton and installScreen use it.
     */
    private MultiStateActuatorButton cableTypeToggleButton = createCableTypeToggleButton();
    public Menu cableTypeMenu;


    private Menu freqDistMenu;
	public DistanceToFaultScreen() {
		SystemMeasurementSettings.instance();	// load settings
    }

	public void installScreen(ScreenManager manager) {
		super.installScreen(manager);
        cableTypeToggleButton.getActuator().addValueListener(cableTypeValueListener);
        // Filling the slots here covers the current mode; the listener added next only reacts to
        // later changes. It writes into freqDistMenu, so buildLeftMenu must already have run.
        installDistFreqButtons();
		DtfMeasurementSettings.instance().getDistFreqMode().addValueListener(distFreqModeValueListener);
		SystemMeasurementSettings.instance().getDtfUnits().addValueListener(unitsChangeListener);
	}

	public void uninstallScreen(ScreenManager manager) {
		cableTypeToggleButton.getActuator().removeValueListener(cableTypeValueListener);
		DtfMeasurementSettings.instance().getDistFreqMode().removeValueListener(distFreqModeValueListener);
		SystemMeasurementSettings.instance().getDtfUnits().removeValueListener(unitsChangeListener);
		super.uninstallScreen(manager);
		// Drops the analyzer; the next screen instance needs setupAnalyzer again to get a new one.
		analyzer = null;
	}

	/**
	 * The cable buttons are created first because createCableTypeButton places them in
	 * cableTypeMenu and calls handleCableTypeChange, which enables or disables them and would
	 * throw on null fields.
	 */
	protected Menu buildLeftMenu() {
		rgListButton = createRGListButton();
		heliaxListButton = createHeliaxListButton();
		naCableListButton = createNACableListButton();
		cableAttenuationButton = createAttenuationButtonAndLoadCustomSettings();
		cableVelocityButton = createVelocityButtonAndLoadCustomSettings();
		LevelButtonFactory factory = new LevelButtonFactory(this,
												  analyzer,
												  DtfMeasurementSettings.instance().getRefLevel(),
												  DtfMeasurementSettings.instance().getScaleDiv(),
												  false);
		factory.setDtfMode(true);
		clearCalButton = new ClearCalButton(Text.Clear_n_Calibration, getContextString("clear.calibration"),"antDtf",0);
        // Slot 0 stays empty, 1 holds the mode toggle, 2–4 are left null for
        // installDistFreqButtons, 5 calibrates and 6 toggles units.
        freqDistMenu = new Menu(Text.Freq_slash_Dist_slash_Cal,
							 new MenuItem[] {
								 null,
									new MultiStateActuatorButton(DtfMeasurementSettings.instance().getDistFreqMode(),""),
								 null, null, null,
								 createCalibrateButton(),
								 createUnitToggleButton()});
		return new Menu(Text.Dist_n_Fault,
						new MenuItem[] {
							new SimpleMenuButton(Text.Freq_slash_Dist_slash_n_Calibrate,
												 getContextString("calibrate"),
												 freqDistMenu

													 ),
							factory.createMinimalLevelMenu(),
							createCableTypeButton(),
							null,
								createAverageSweepButton(DtfMeasurementSettings.instance().getNumAverages(),
									DtfMeasurementSettings.instance().getAveraging()),
							createSetupButton(),
							markerButtonFactory.getMenuButtonWithMinPeaks()});
	}

	protected SimpleMenuButton createSetupButton() {
		return new SimpleMenuButton(Text.Setup,
									getContextString("setup"),
									new Menu(Text.Setup,
											 new MenuItem[] {
											   clearCalButton,
											   createFaultIndicatorButton(),
											   createInterferenceRejectionButton
												   (DtfMeasurementSettings.instance().getInterferenceMode())
									}));
	}

    private MenuItem createFaultIndicatorButton() {
        return new MultiStateActuatorButton(DtfMeasurementSettings.instance().getFaultIndicator(),getContextString("faultIndicator"));
    }

    /**
     * Chooses editors by mode. An unknown mode is logged and then falls through into the mode-0
     * case, so a value of 5 still gets the editable frequency buttons. Case 1 is last and needs no
     * break.
     */
    private void installDistFreqButtons() {
		ActuatorEditor distWindowButton;
		MenuItem startButton;
		MenuItem stopButton;
		DtfMeasurementSettings settings = DtfMeasurementSettings.instance();
		int mode = settings.getDistFreqMode().intValue();
		switch(mode){
		default:
			logger.error("Unknown distFreqMode value " + mode);
		case DTF_UNCALIBRATED_MODE:
			startButton = new ActuatorEditor(settings.getStartFreq(),"");
			stopButton = new ActuatorEditor(settings.getStopFreq(),"");
			distWindowButton = new ActuatorEditor(
                settings.getDistanceWindowLength(),
									 "calibrate.distance");
			break;
		case 1:
            startButton = new ActuatorEditor(settings.getCalcStartFreq(),"");
            startButton.setEnabled(false);
			stopButton = new ActuatorEditor(settings.getCalcStopFreq(),"");
			stopButton.setEnabled(false);
			distWindowButton = new ActuatorEditor(settings.getDistance(),
									 "calibrate.distance");

		}
		// Old buttons are detached from the right menu panel before being replaced, then the new
		// ones are attached and the panel is repainted so the swap shows at once.
		for(int i = 2; i <= 4; i++ ){
			if (freqDistMenu.getItems()[i] != null){
				freqDistMenu.getItems()[i].removeNotify();
			}
		}
		freqDistMenu.setMenuItem(startButton,2);
		freqDistMenu.setMenuItem(stopButton,3);
		freqDistMenu.setMenuItem(distWindowButton,4);
		for(int i = 2; i <= 4; i++ ){
			if (freqDistMenu.getItems()[i] != null){
				freqDistMenu.getItems()[i].addNotify(this.getScreenManager().getRightMenuPanel());
			}
		}
		this.getScreenManager().getRightMenuPanel().repaint();
	}

    private MenuItem createNACableListButton() {
        return new NotAvailableButton();
    }

    /**
     * Slot 1 is left null here; handleCableTypeChange fills it from the stored cable type before
     * the button is returned.
     */
    private MenuItem createCableTypeButton() {
        cableTypeMenu = new Menu(Text.Cable_Type,
								new MenuItem[] { cableTypeToggleButton,
												 null,
												 cableAttenuationButton,
												 cableVelocityButton,
												 null, null, null},
								0);

		SimpleMenuButton button =
			new SimpleMenuButton(Text.Cable_Type, "cable.type", cableTypeMenu);
		handleCableTypeChange(DtfMeasurementSettings.instance().getCableType().intValue());
		return button;
	}

    /**
     * The listener reads analyzer when pressed, so the calibration screen gets the analyzer from
     * the latest setupAnalyzer.
     */
    private MenuItem createCalibrateButton() {
		return new PushButton(Text.Calibrate,
							  getContextString("calibrate"),
							  new ActionListener() {
								  public void actionPerformed(ActionEvent event) {
									  getScreenManager().pushScreen(AntennaCalibrateScreen.createDTF(analyzer));
								  }});
	}

    /**
     * handleCableTypeChange enables this editor for cable type 0 and disables it for types 1 and
     * 2, where the value comes from the chosen cable.
     */
    private MenuItem createAttenuationButtonAndLoadCustomSettings(){
		return new ActuatorEditor(
			DtfMeasurementSettings.instance().getCableAttenuation(),
			getContextString("calibrate.attenuation"));
    }

    private MenuItem createVelocityButtonAndLoadCustomSettings(){

		return new ActuatorEditor(
			DtfMeasurementSettings.instance().getCableVelocity(),
			getContextString("calibrate.velocity"));
	}

	private MenuItem createRGListButton(){
		return createCableListButton(DtfMeasurementSettings.
							instance().getRgCableList());
	}

	private MenuItem createHeliaxListButton(){
		return createCableListButton(DtfMeasurementSettings.
							instance().getHlxCableList());
	}

	/**
	 * Shared by the RG and Heliax lists: each selection goes through CableSelectionListener, and
	 * the renderer is given the same actuator the button edits.
	 */
	private MenuItem createCableListButton(ListActuator actuator){
		ListActuatorButton button;
		button = new ListActuatorButton(actuator,
									getContextString("calibrate.cableSelect"));
		button.addItemSelectionListener(new CableSelectionListener());
		button.setCellRenderer(new CableListCellRenderer(actuator));
		return button;
	}

	/**
	 * Attenuation goes through the static updateAttenuation, while velocity is sent straight to
	 * the velocity actuator.
	 */
	private void sendAttenuationAndVelocity(Cable cable){
		DtfMeasurementSettings.updateAttenuation(cable);
		DtfMeasurementSettings.instance().getCableVelocity().send
			(cable.getVelocity());
	}

	/**
	 * Type 0 enables the manual editors and shows the N/A placeholder. Types 1 and 2 show the RG
	 * or Heliax list and send that list's currently selected cable at once, so the settings match
	 * the list without a new pick. Any other value changes nothing.
	 */
	protected void handleCableTypeChange(int cableType){
		switch (cableType) {
		    case 0:
		    {
			    rgListButton.setEnabled(false);
			    heliaxListButton.setEnabled(false);
				cableAttenuationButton.setEnabled(true);
				cableVelocityButton.setEnabled(true);
				setCableListButton(naCableListButton);
				MeasurementFactory.instance().getScreenManager().
					getRightMenuPanel().repaint();
				break;
		    }
		    case 1:
		    {
				setForNotCustom(rgListButton);
                sendAttenuationAndVelocity((Cable)DtfMeasurementSettings.instance().getRgCableList().getSelectedValue());
                break;
		    }
		    case 2:
		    {
                setForNotCustom(heliaxListButton);
				sendAttenuationAndVelocity((Cable)DtfMeasurementSettings.instance().getHlxCableList().getSelectedValue());
				break;
		    }

		}
	}

	/**
	 * Both list buttons are enabled whichever one is shown, and the manual editors are disabled
	 * because their values now come from the chosen cable. The new button is attached to the right
	 * menu panel after being put in slot 1.
	 */
	private void setForNotCustom(MenuItem button){
		rgListButton.setEnabled(true);
		heliaxListButton.setEnabled(true);
		cableAttenuationButton.setEnabled(false);
		cableVelocityButton.setEnabled(false);
		setCableListButton(button);
		button.addNotify(MeasurementFactory.instance().
			getScreenManager().getRightMenuPanel());
		MeasurementFactory.instance().
			getScreenManager().getRightMenuPanel().repaint();
	}

	/**
	 * Puts the button in slot 1, releasing the button it replaces from the menu panel.
	 */
	private void setCableListButton(MenuItem button){
		if (cableTypeMenu.getItems()[1] != null){
			cableTypeMenu.getItems()[1].removeNotify();
		}
		cableTypeMenu.setMenuItem(button, 1);
	}

	/**
	 * The same id is given to ClearCalButton in buildLeftMenu.
	 */
	protected String getMeasurementName() {
		return "antDtf";
	}

	protected Command[] getInitialGetCommands() {
		// DTF does not need initial get commands
		return new Command[]{};
	}

	/**
	 * The marker factory is bound to the DTF distance setting and handed to the analyzer;
	 * buildLeftMenu later takes its marker menu button from this factory.
	 */
	protected void setupAnalyzer() {
		analyzer = new DistanceToFaultAnalyzer();
		markerButtonFactory = new MarkerButtonFactory(this, null,
													  null,
													  DtfMeasurementSettings.instance().
													  getDistance(),true);
		analyzer.setMarkerButtonFactory(markerButtonFactory);
	}

	protected Component getAnalyzerPanel() {
		return analyzer;
	}



	/**
	 * A null selection is ignored, so nothing is sent to the settings.
	 */
	private class CableSelectionListener implements ItemSelectionListener{
		public void itemSelected(ItemSelectionEvent event){
			Cable cable = (Cable)event.getValue();
			if( cable != null) {
				sendAttenuationAndVelocity(cable);
			}

		}
	}

	/**
	 * Disabled placeholder that shows N/A in slot 1 for the custom cable type; press does nothing.
	 */
	private class NotAvailableButton extends MenuItem {
		public NotAvailableButton(){
			super(Text.Select_Cable, "cable.list.na");
			setBodyText(Text.N_slash_A);
			setEnabled(false);
		}
		public void press() {
		}
	}

	MenuItem createUnitToggleButton() {
		return new MultiStateActuatorButton(SystemMeasurementSettings.instance().getDtfUnits(), "help.units");
	}

    private MultiStateActuatorButton createCableTypeToggleButton() {
        return new MultiStateActuatorButton(DtfMeasurementSettings.instance().getCableType(), getContextString("calibrate.cableType")) {
            public boolean isFocused() {
                return super.isFocused();
            }
        };
    }

	protected Class getMeasurementClass() {
		return DistanceToFaultMeasurement.class;
	}

	/**
	 * Both singletons are refreshed, since the screen reads DTF settings and the system-wide DTF
	 * units.
	 */
	protected void refreshMeasurementSettings() {
        DtfMeasurementSettings.instance().refresh();
        SystemMeasurementSettings.instance().refresh();
	}
}
