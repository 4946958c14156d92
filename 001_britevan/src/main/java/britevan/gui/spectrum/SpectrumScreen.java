/*
 * Builds and runs the spectrum measurement screen: the left menu for frequency, level,
 * spectrogram, setup and markers, all wired to the shared SpectrumMeasurementSettings singleton.
 * setupAnalyzer must run before buildLeftMenu, because the menu reads analyzer and
 * markerButtonFactory. installScreen registers the value listeners and uninstallScreen removes the
 * same set, so each install/uninstall pair leaves the settings' listeners as they were. Start and
 * stop editors are refreshed whenever span or centre frequency changes.
 */
package britevan.gui.spectrum;

import britevan.gui.ActuatorEditor;
import britevan.gui.ActuatorSubMenuButton;
import britevan.gui.FrequencyChannelButtonFactory;
import britevan.gui.FrequencyStrategy;
import britevan.gui.MeasurementScreen;
import britevan.gui.MultiStateActuatorButton;
import britevan.gui.SaveDataUnsupportedException;
import britevan.gui.ScreenManager;
import britevan.gui.TrimodeActuatorButton;
import britevan.gui.marker.MarkerButtonFactory;
import britevan.gui.menu.LevelButtonFactory;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuButton;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.PushButton;
import britevan.gui.menu.SimpleMenuButton;
import britevan.gui.menu.SubMenuButton;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.measurement.Command;
import britevan.measurement.DisplayGlobalMeasurementSettings;
import britevan.measurement.FrequencyActuator;
import britevan.measurement.LongActuator;
import britevan.measurement.MeasurementFactory;
import britevan.measurement.SpectrumMeasurementSettings;
import britevan.util.Text;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;

public class SpectrumScreen extends MeasurementScreen {
    private SpectrumAnalyzer analyzer;
    private MarkerButtonFactory markerButtonFactory;
    private Menu freqChanMenu;
    private final SpectrumMeasurementSettings settings = SpectrumMeasurementSettings.instance();
    /**
     * Start and stop editors are fields rather than local menu items because addValueListeners and
     * removeValueListeners must reach the same instances.
     */
    final ActuatorEditor startFreqEditor = new ActuatorEditor(settings.getStartFreq(), getContextString("frequencyChannel.startFrequency"));
    final ActuatorEditor stopFreqEditor = new ActuatorEditor(settings.getStopFreq(), getContextString("frequencyChannel.stopFrequency"));
    private Menu spectrogramMenu;
    /**
     * Enables or disables the spectrogram sub-items to match the enable toggle; index 0 is the
     * toggle itself and is left alone so it can always switch the feature back on.
     */
    private ValueListener spectrogramEnabledValueListener = new ValueListener() {
	public void valueChanged(ValueInterface vi) {
	    boolean enabled = vi.booleanValue();
	    MenuItem[] items = spectrogramMenu.getItems();
	    for (int i = 1; i < items.length && i != 6; i++) {
		// Null menu slots are gaps, so they are skipped.
		if (items[i] != null)
		    items[i].setEnabled(enabled);
	    }
	}
    };

    public void installScreen(ScreenManager screenManager) {
	super.installScreen(screenManager);
	addValueListeners();
	// freqChanMenu is only assigned inside buildLeftMenu, so the left menu must already be built
	// here or this receives null.
	setupFreqChanUnitsListener(freqChanMenu, 4);
    }

    public void uninstallScreen(ScreenManager screenManager) {
	// Listeners are removed first, mirroring installScreen, so no listener survives to fire into a
	// torn-down screen.
	removeValueListeners();
	super.uninstallScreen(screenManager);
	// Dropped here; setupAnalyzer creates a new analyzer for the next install.
	analyzer = null;
    }

    protected Menu buildLeftMenu() {
        FrequencyStrategy frequencyStrategy = new FrequencyStrategy();
	LevelButtonFactory buttonFactory = new LevelButtonFactory(this, analyzer,
								  settings.getRefLevel(),
								  settings.getScaleDiv(), true);
	return new Menu(Text.Spectrum, 
		new MenuItem[] {
		    new SimpleMenuButton(Text.Freq_slash_Chan, getContextString("frequencyChannel"),
					 freqChanMenu = new Menu(Text.Freq_slash_Chan, 
								 new MenuItem[] {
								     createCenterFrequencyButton(),
								     createSpanButton(frequencyStrategy),
								     startFreqEditor,
								     stopFreqEditor,
								     null,
								     FrequencyChannelButtonFactory.createChanStdSelectButton(getContextString("chan.std")),
								     createFreqChanUnitsButton()
								 }, 0)),
		    createLevelMenuButton(buttonFactory),		    
		    createMeasurementsButton(),
		    null,
		    createAverageSweepButton(settings.getNumAverages(), settings.getAveraging()),
		    createSetupMenuButton(),
		    markerButtonFactory.getMenuButton()
		});
    }

    private MenuItem createMeasurementsButton() {
	spectrogramMenu = new Menu(Text.Spectrogram, new MenuItem[] {
	    new MultiStateActuatorButton(settings.getSpectrogramEnabled(), getContextId()),
	    createResetSpectrogramButton(getContextId()),
	    createSpectrogramCaptureIntervalButton(),
	    createSpectrogramFrameSkipButton(),
	    createSpectrogramPaletteButton()
	});
	SubMenuButton spectrogramButton = new SubMenuButton(Text.Spectrogram, getContextId(), spectrogramMenu);
	spectrogramButton.setCancelButtonTitle(Text.Back);
	// When the spectrogram option is unavailable, the setting is forced off and the submenu button
	// is disabled, so spectrogram cannot stay active without the option.
	boolean isSpectrogramEnabled = MeasurementFactory.instance().optionAvailable("spectrogram");
	if (!isSpectrogramEnabled)
	    settings.getSpectrogramEnabled().send(0);
	spectrogramButton.setEnabled(isSpectrogramEnabled);
	// Called directly because the listener is only registered in installScreen; this syncs the
	// sub-items with the current setting at build time.
	spectrogramEnabledValueListener.valueChanged(settings.getSpectrogramEnabled());
	// The null entries on each side place the spectrogram button in the middle slot of the
	// Measurements menu.
	return new SimpleMenuButton(Text.Measure_dash_n_ments, getContextId(), new Menu(Text.Measurements, new MenuItem[] {
	    null, spectrogramButton, null
	}));
    }

    private MenuItem createResetSpectrogramButton(String contextId) {
	return new PushButton(Text.Reset_n_Spectrogram, contextId, new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		// Uses the analyzer created by setupAnalyzer; the field is null after uninstallScreen
		// until the next setupAnalyzer.
		analyzer.clearSpectrogramHistory();
	    }
	});
    }

    private MenuItem createSpectrogramCaptureIntervalButton() {
	return new ActuatorEditor(settings.getSpectrogramCaptureInterval(), "spectrogramCaptureInterval");
    }

    private MenuItem createSpectrogramFrameSkipButton() {	
	return new ActuatorEditor(settings.getSpectrogramFrameSkip(), "spectrogramFrameSkip");
    }

    private MenuItem createSpectrogramPaletteButton() {
	return new ActuatorSubMenuButton(settings.getSpectrogramPalette(), "spectrogramPalette", true);
    }

    private void addValueListeners() {
	// Start and stop frequencies depend on centre and span, so each editor and its field listen to
	// both; the field is registered separately from the editor.
	settings.getSpan().addValueListener(startFreqEditor);
	settings.getCenterFrequency().addValueListener(startFreqEditor);
	settings.getSpan().addValueListener(startFreqEditor.getField());
	settings.getCenterFrequency().addValueListener(startFreqEditor.getField());

	settings.getSpan().addValueListener(stopFreqEditor);
	settings.getCenterFrequency().addValueListener(stopFreqEditor);
	settings.getSpan().addValueListener(stopFreqEditor.getField());
	settings.getCenterFrequency().addValueListener(stopFreqEditor.getField());

	// Must be matched by the removal in removeValueListeners, or a reinstalled screen would
	// receive duplicate enable notifications.
	settings.getSpectrogramEnabled().addValueListener(spectrogramEnabledValueListener);
    }
    
    /**
     * Each call here mirrors one in addValueListeners; a listener added there must also be removed
     * here.
     */
    private void removeValueListeners() {
	settings.getSpan().removeValueListener(startFreqEditor);
	settings.getCenterFrequency().removeValueListener(startFreqEditor);
	settings.getSpan().removeValueListener(startFreqEditor.getField());
	settings.getCenterFrequency().removeValueListener(startFreqEditor.getField());

	settings.getSpan().removeValueListener(stopFreqEditor);
	settings.getCenterFrequency().removeValueListener(stopFreqEditor);
	settings.getSpan().removeValueListener(stopFreqEditor.getField());
	settings.getCenterFrequency().removeValueListener(stopFreqEditor.getField());

	settings.getSpectrogramEnabled().removeValueListener(spectrogramEnabledValueListener);
    }

    MenuItem createCenterFrequencyButton() {
	return new ActuatorEditor(settings.getCenterFrequency(), getContextString("frequencyChannel.cf"));
    }

    MenuItem createSpanButton(FrequencyStrategy frequencyStrategy) {
	return new ActuatorEditor(settings.getSpan(), getContextString("frequencyChannel.span"));
    }

    protected MenuItem createFrequencyStepButton() {
	TrimodeActuatorButton button;
	// The three-mode button switches between auto and manual frequency step; its values are the
	// calculated auto step and the user-set step.
	button = new TrimodeActuatorButton(DisplayGlobalMeasurementSettings.instance().getFrequencyAutoStepEnabled(),
					   getContextString("frequencyChannel.cfStep"),
					   new ValueInterface[] {
		SpectrumMeasurementSettings.instance().getCalculatedAutoFrequencyStep(),
		DisplayGlobalMeasurementSettings.instance().getFrequencyStep() });
	// The first value, the calculated auto step, is display-only; only the manual step is
	// editable.
	button.setReadOnlyValueIndex(0);
	return button;
    }

    private MenuButton createLevelMenuButton(LevelButtonFactory buttonFactory) {
	MenuButton button = buttonFactory.createMinimalLevelMenu();
	// Inserts the RF input-loss button at position 6 of the minimal level menu.
	button.addMenuItem(6, createLossButton(DisplayGlobalMeasurementSettings.instance().getStashingInLoss(),	
					       settings.getRfInLoss(),
					       DisplayGlobalMeasurementSettings.instance().getInLossToggle(),
					       getContextString("rf.in.loss")));
	return button;
    }

    protected Command[] getInitialGetCommands() {
	// The spectrum screen issues no initial query commands.
	return new Command[0];
    }
    
    protected String getMeasurementName() {
	return "spectrum";
    }

    protected void setupAnalyzer() {
	// setupAnalyzer must precede buildLeftMenu; the level button factory and the marker menu
	// button both come from objects created here.
	analyzer = new SpectrumAnalyzer(); 
	// The default marker actuator borrows the start frequency's palette and units so marker values
	// display like frequencies.
	LongActuator defaultLongActuator = new LongActuator("", "", "");
	FrequencyActuator startFreq = settings.getStartFreq();
	defaultLongActuator.setPalette(startFreq.getPalette());
	defaultLongActuator.setUnitsFactory(startFreq.getUnitsFactory());
	markerButtonFactory = new MarkerButtonFactory(this,
						      settings.getCenterFrequency(),
						      settings.getRefLevel(),
						      defaultLongActuator, true);
	analyzer.setMarkerButtonFactory(markerButtonFactory);
    }

    protected Component getAnalyzerPanel() {
	return analyzer;
    }

    /**
     * Shared by all instances; filled by getMeasurementClass on first call.
     */
    static Class spectrumMeasurementClass;

    // Resolved lazily on first use and cached afterwards.
    protected Class getMeasurementClass() {
	return spectrumMeasurementClass == null ? (spectrumMeasurementClass = loadClass("britevan.measurement.SpectrumMeasurement")) : spectrumMeasurementClass;
    }

    public String getTopic() {
	return "spectrum";
    }

    MenuButton createSetupMenuButton() {
	// The two null entries leave empty slots, so the signal generator button sits in the last
	// position.
	Menu menu = new Menu(Text.Setup,
			     new MenuItem[] {
				 createResBwButton(),
				 createSensitivityButton(),
				 createRangeControlButton(),
				 null,
				 null,
				 createSigGenButton()
			     });
	// Opens the Setup menu on its first item, the resolution bandwidth button.
	menu.setDefaultItem(0);
	return new SimpleMenuButton(Text.Setup, getContextString("setup"), menu);
    }

    protected MultiStateActuatorButton createRangeControlButton() {
	return new MultiStateActuatorButton(settings.getRangeHold(), getContextString("rangeHold"));
    }

    protected MultiStateActuatorButton createSensitivityButton() {
	return new MultiStateActuatorButton(settings.getSensitivity(), getContextString("sensitivity"));
    }

    MultiStateActuatorButton createResBwButton() {
	MultiStateActuatorButton button;
	// Built as a three-mode auto/manual button; the cast below reaches its read-only setter
	// because the variable has the wider type.
	button = new TrimodeActuatorButton(settings.getAutoResBandWidth(),
					   getContextString("setup.resolution.bandwidth"),
					   settings.getResBandWidth());
	((TrimodeActuatorButton)button).setReadOnlyValueIndex(0);
	return button;
    }

    public void saveData(PrintWriter printWriter) {
	// Saving data is not supported for this screen; every call throws.
	throw new SaveDataUnsupportedException();
    }

    protected void refreshMeasurementSettings() {
	// Delegates to the settings singleton, which every control on this screen reads.
	settings.refresh();
    }

    static Class loadClass(String name) {
	try {
	    return Class.forName(name);
	}
	catch (ClassNotFoundException e) {
	    // The checked ClassNotFoundException is rethrown as an unchecked Error, so callers such as
	    // getMeasurementClass need no throws clause.
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
