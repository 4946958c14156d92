/*
 * Builds the CDMA analyzer screen: it creates the analyzer panel and its marker factory, then
 * assembles a left menu whose buttons open sub-menus bound to the shared CDMA measurement
 * settings. The left menu comes in two steps. cdmaBuildLeftMenu leaves slot 2 empty, and
 * buildLeftMenu places the codogram display button there. Several fields keep a reference to a
 * button or menu while it is built. This lets later steps reuse the object, such as the frequency
 * editor placed inside the right menu, or the codogram menu whose palette item is enabled and
 * disabled by a listener. installScreen registers that listener and uninstallScreen removes it, so
 * the two calls come in pairs.
 */
package britevan.gui.cdma;

import britevan.gui.ActuatorEditor;
import britevan.gui.ActuatorSubMenuButton;
import britevan.gui.FrequencyChannelButtonFactory;
import britevan.gui.MeasurementScreen;
import britevan.gui.MultiStateActuatorButton;
import britevan.gui.ScreenManager;
import britevan.gui.TimeFreqRefButtonFactory;
import britevan.gui.TrimodeActuatorButton;
import britevan.gui.marker.MarkerButtonFactory;
import britevan.gui.menu.LevelButtonFactory;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuButton;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.SimpleMenuButton;
import britevan.gui.valueobject.PrefixedUnitsConversion;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.measurement.CdmaMeasurementSettings;
import britevan.measurement.Command;
import britevan.measurement.CommonCdmaMeasurementSettings;
import britevan.measurement.DisplayGlobalMeasurementSettings;
import britevan.measurement.LongActuator;
import britevan.util.Text;

import java.awt.Component;

public class CdmaScreen extends MeasurementScreen {

	protected CdmaAnalyzer analyzer;
	private MarkerButtonFactory markerButtonFactory;
	private MenuItem freqChannelButton;
	MultiStateActuatorButton measTimeButton;
	MenuItem thresholdLevelButton;
	protected MenuButton setupButton;
	protected MenuButton levelMenuButton;
	private Menu freqChanMenu;
	private Menu codogramMenu;	

	/**
	 * Keeps the palette button, item 3 of the codogram menu, enabled only while the codogram is
	 * switched on. It needs codogramMenu to have been built by createCodogramMenu before it fires.
	 */
	private final ValueListener codogramEnabledListener = new ValueListener() {
		public void valueChanged(ValueInterface value) {
			codogramMenu.getItems()[3].setEnabled(value.booleanValue());
		}
	};
	
	protected Command[] getInitialGetCommands() {
		// This screen requires no special "get" commands.
		return new Command[0];
	}

	public void installScreen(ScreenManager manager) {	    
		// The parent install runs first, so the screen's menus exist before the units listener and
		// the codogram listener touch them.
		super.installScreen(manager);
		setupFreqChanUnitsListener(freqChanMenu, 1);
		getCdmaMeasurementSettings().getCodogramEnabled().addValueListener(codogramEnabledListener);
		// Calls the listener once by hand so the palette button matches the current setting right
		// away, not only after the next change.
		codogramEnabledListener.valueChanged(getCdmaMeasurementSettings().getCodogramEnabled());
	}
	
	public void uninstallScreen(ScreenManager manager) {
		// Removes the listener before the parent teardown, so the settings object keeps no
		// reference to this screen once it is uninstalled.
		getCdmaMeasurementSettings().getCodogramEnabled().removeValueListener(codogramEnabledListener);
		super.uninstallScreen(manager);
		analyzer = null;
	}
	
	protected void refreshMeasurementSettings() {
		getCdmaMeasurementSettings().refresh();
	}

	protected String getMeasurementName() {
		return "cdmaAn";
	}

	protected void setupAnalyzer() {
		// cdmaBuildLeftMenu reads markerButtonFactory, so this method has to run before the left
		// menu is built.
		analyzer = new CdmaAnalyzer(isDoingOverAir(), getCdmaMeasurementSettings());
		// The marker base offset is displayed in channel units through the prefixed-units
		// conversion.
		LongActuator baseOffset = new LongActuator("", "", "");
		baseOffset.setConversion(new PrefixedUnitsConversion(Text.Chan));
		markerButtonFactory = new MarkerButtonFactory(this, null, null, baseOffset, false);
		analyzer.setMarkerButtonFactory(markerButtonFactory);
	}

	protected boolean isDoingOverAir() {
		return false;
	}

	protected Component getAnalyzerPanel() {
		return analyzer;
	}

	protected Class getMeasurementClass() {
		// Loads the measurement class by name the first time and caches it in a static field, so
		// later calls skip the lookup.
		return cdmaMeasurementClass == null ?
				(cdmaMeasurementClass = loadClass("britevan.measurement.cdma.CdmaMeasurement"))
				: cdmaMeasurementClass;
	}

	protected String getTitle() {
		return Text.CDMA_Analyzer;
	}
	
	protected Menu cdmaBuildLeftMenu() {
		MenuItem[] items = new MenuItem[] {
			createCdmaFreqChanButton(),
			createLevelMenuButton(),
			null,	// slot 2 is filled in by buildLeftMenu
			null,
			createAverageSweepButton(getCdmaMeasurementSettings().getNumAverages(), getCdmaMeasurementSettings().getAveraging()),
			createCdmaSetupButton(),
			markerButtonFactory.getMenuButton()
		};
	
		return new Menu(getTitle(), items);
	}

	protected Menu buildLeftMenu() {
		// Subclasses can override this hook and reuse cdmaBuildLeftMenu, which keeps slot 2 empty
		// for whatever they put there.
		Menu menu = cdmaBuildLeftMenu();
		menu.setMenuItem(createCodogramMenuButton(), 2);
		return menu;
	}

	private MenuButton createCdmaFreqChanButton() {
		// The editor has to be stored before the right menu is built, because
		// createRightMenuWithTimeRef puts freqChannelButton in slot 0. Reversing these two lines
		// would leave that slot null.
		freqChannelButton = createCenterFrequencyButton();
		freqChanMenu = createRightMenuWithTimeRef();

		return new SimpleMenuButton(Text.Freq_slash_Chan_n_Time_Ref,
							getContextString("cdmaFrequencyChannel"),
							freqChanMenu);
	}
	
	ActuatorEditor createCenterFrequencyButton() {
		return new ActuatorEditor(getCdmaMeasurementSettings().getCenterFreq(),
						getContextString("cdmaFrequencyChannel.cdmaFrequency"));
	}
	
	private Menu createRightMenuWithTimeRef() {
		MenuItem[] items = new MenuItem[] {
			freqChannelButton,
			null,
			createPNOffsetButton(getContextString("cdmaFrequencyChannel.pnOffset")),
			createPnIncButton(),
			TimeFreqRefButtonFactory.createTimeFreqRefButton(),
			FrequencyChannelButtonFactory.createChanStdSelectButton(getContextString("chan.std")),
			MeasurementScreen.createFreqChanUnitsButton()
		};
	
		return new Menu(Text.Freq_slash_Chan, items, 0);
	}

	MenuItem createPnIncButton() {
		return new ActuatorEditor(getCdmaMeasurementSettings().getPnInc(),
						getContextString("cdmaFrequencyChannel.pnInc"));
	}

	MenuItem createPNOffsetButton(String contextString) {
		// The first actuator picks auto or manual mode, and the second holds the manual PN offset
		// value.
		return new TrimodeActuatorButton(getCdmaMeasurementSettings().getPnOffsetAuto(),
							contextString,
							getCdmaMeasurementSettings().getPnOffsetManual());
	}

	MenuButton createLevelMenuButton() {
		// Assigns levelMenuButton and returns it in one expression, so subclasses can reach the
		// same button through the field. The reference-level, GPS-location and RF input-loss
		// controls sit in slots 0, 3 and 6.
		return levelMenuButton = new SimpleMenuButton(Text.Level_slash_n_Location,
							"level",
							new Menu(Text.Level_slash_n_Location,
								new MenuItem[] {
									new MultiStateActuatorButton(getCdmaMeasurementSettings().getReference(),
																 getContextString("ref.level")),
									null,
									null,
									LevelButtonFactory.createGpsLocationButton(this),
									null,
									null,
									createLossButton(DisplayGlobalMeasurementSettings.instance().getStashingInLoss(),
													 getCdmaMeasurementSettings().getRfInLoss(),
													 DisplayGlobalMeasurementSettings.instance().getInLossToggle(),
													 getContextString("rf.in.loss"))
								}, 0));
	}

	private MenuButton createCodogramMenuButton() {
		return new SimpleMenuButton(Text.Display, getContextString("codogram"), createCodogramMenu());
	}

	public Menu createCodogramMenu() {
		CommonCdmaMeasurementSettings cms = getCdmaMeasurementSettings();
		// The palette button must stay at index 3, because codogramEnabledListener addresses it by
		// that position.
		codogramMenu = new Menu(Text.Codogram, new MenuItem[] {
			new MultiStateActuatorButton(cms.getCodogramEnabled(), getContextString("codogram.enabled")),
			null,
			null,
			new ActuatorSubMenuButton(cms.getCodogramPalette(), getContextString("codogram.palette"), true),
		});
		return codogramMenu;
	}
	
	MenuButton createCdmaSetupButton() {
		// The measurement-time and threshold buttons are kept in package-visible fields so other
		// classes in this package can reach the same instances.
		measTimeButton = makeMeasTimeButton();
		thresholdLevelButton = createThresholdButton();
		setupButton = new SimpleMenuButton(Text.Setup, getContextString("cdmaSetup"),
					new Menu(Text.Setup, new MenuItem[]{
							thresholdLevelButton,
							createThresholdOffsetButton(),
							measTimeButton,
							null,
							null,
							createSigGenButton(),
							createQuickPageButton()
						}));			
		return setupButton;
	}

	MenuItem createThresholdOffsetButton() {
		return new ActuatorEditor(getCdmaMeasurementSettings().getThreshOffset(),
						getContextString("cdmaSetup.thresholdOffset"));
	}

	MenuItem createThresholdButton() {
		return new TrimodeActuatorButton(getCdmaMeasurementSettings().getAutoThreshold(),
						getContextString("cdmaSetup.thresholdLevel"),
						getCdmaMeasurementSettings().getThresholdLevel());
	}

	MultiStateActuatorButton makeMeasTimeButton() {
		return new MultiStateActuatorButton(getCdmaMeasurementSettings().getMeasTime(), getContextString("meas.time"));
	}

	MultiStateActuatorButton createQuickPageButton() {
		return new MultiStateActuatorButton(getCdmaMeasurementSettings().getQuickPageChannels(),
										 getContextString("cdmaSetup.quickPageChannel"));
	}

	protected CommonCdmaMeasurementSettings getCdmaMeasurementSettings() {
		// Returns the CdmaMeasurementSettings singleton, and every button on this screen binds to
		// it. Subclasses can override this to supply other settings.
		return CdmaMeasurementSettings.instance();
	}

	static Class cdmaMeasurementClass;
	/**
	 * Turns the checked ClassNotFoundException into the unchecked NoClassDefFoundError, so callers
	 * such as getMeasurementClass need no try block.
	 */
	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
