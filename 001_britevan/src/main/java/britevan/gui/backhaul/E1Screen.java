/*
 * Builds the E1 analyzer screen on top of the shared backhaul screen: its left menu, its test mode
 * submenus, its display menus and its setup screen, all tied to the E1MeasurementSettings
 * singleton. buildLeftMenu creates an E1ControlMenuFactory bound to this screen and takes its
 * control button from it. The measurement class is resolved by name once and cached in a static
 * field. The selector from createMap picks a menu index depending on whether the settings are in
 * delay mode.
 */
package britevan.gui.backhaul;

import britevan.gui.ScreenManager;
import britevan.gui.analyzer.Analyzer;
import britevan.gui.menu.ActionButton;
import britevan.gui.menu.DynamicMenuButton;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.SimpleMenuButton;
import britevan.gui.menu.SubMenuButton;
import britevan.measurement.Command;
import britevan.measurement.E1MeasurementSettings;
import britevan.util.Text;

public class E1Screen extends CommonBackhaulScreen {
	private SetupScreen e1SetupScreen = new E1SetupScreen();
	/**
	 * Filled lazily by getMeasurementClass and shared by all instances.
	 */
	static Class e1MeasurementClass;

	public E1Screen() {
		super(E1MeasurementSettings.instance(), Text.E1_Analyzer);
	}

	public void installScreen(ScreenManager screenManager) {
		super.installScreen(screenManager);
	}

	protected void refreshMeasurementSettings() {
		getSettings().refresh();
	}

	protected E1MeasurementSettings getSettings() {
		return E1MeasurementSettings.instance();
	}

	protected Menu buildLeftMenu() {
		// The factory and controlMenuButton must be assigned before the Menu is built, since the
		// button fills the fifth slot.
		menuFactory = new E1ControlMenuFactory(this);
		controlMenuButton = menuFactory.createControlMenuButton();

		return new Menu(leftMenuName,
				new MenuItem[]{createTestModeMenuButton(),
						getAutoConfigButton(),
						createSetupButton(),
						createDisplayButton(),
						controlMenuButton,
						createTestsButton(),
						createRestartButton()});
	}

	public MenuItem createTestModeMenuButton() {
		ActionButton button = new SimpleMenuButton(Text.Get_Started_slash_n_Test_Mode,
				getContextString("test.mode"),
				new Menu(Text.Test_Mode,
						new MenuItem[]{createGetStartedButton("E1ModeDisplayMain.html"),
								createEndToEndManLoopModeButton(),
								createMonitorModeButton(),
								createDelayModeButton(),
								null,
								null,
								null}));
		// Attaches the listener that loads the backhaul analyzer to the test mode button.
		button.addActionListener(createLoadBackhaulAnalyzerActionListener());
		return button;
	}

	protected SubMenuButton createDelayModeButton() {
		// Delay mode offers only the full E1 choice, and the other six slots are empty; the
		// context key and the number are passed to createModeActionButton as given.
		MenuItem fullBertButton = createModeActionButton(Text.Full_E1,
				"delay.full",
				8);

		SubMenuButton delayButton = new SubMenuButtonWithDisplay(this,
				Text.Delay,
				getContextString("test.mode"),
				"E1ModeDelay.html",
				new Menu(Text.Delay,
						new MenuItem[]{
								fullBertButton,
								null, null, null, null, null, null}));
		return delayButton;
	}

	protected SubMenuButton createEndToEndManLoopModeButton() {
		MenuItem fullBertButton = createModeActionButton(Text.Full_E1_n_BERT,
				"full.backhaul.bert",
				0);
		// Hard loop offers full E1 BERT and channel BERT in the first two slots and leaves the
		// remaining five empty.
		SubMenuButtonWithDisplay hardLoopButton = new SubMenuButtonWithDisplay(this,
				Text.Hard_Loop_n_End_End,
				getContextString("test.mode"),
				"E1ModeEndToEndManLoop.html",
				new Menu(Text.Hard_Loop,
						new MenuItem[]{fullBertButton,
								createModeActionButton(Text.Channel_n_Bert,
										"channel.bert",
										1),
								null, null, null, null, null}));

		return hardLoopButton;
	}


	protected SubMenuButton createMonitorModeButton() {
		MenuItem fullMonitor = createModeActionButton(Text.Monitor_n_Full_E1,
				"monitor.full.backhaul.bert",
				3);

		MenuItem channelMonitor = createModeActionButton(Text.Monitor_n_Channel,
				"monitor.channel.bert",
				4);

		return new SubMenuButtonWithDisplay(this,
				Text.Monitor,
				getContextString("test.mode"),
				"E1ModeMonitor.html",
				new Menu(Text.Monitor,
						new MenuItem[]{fullMonitor, channelMonitor, null, null, null, null, null}));
	}

	protected Command[] getInitialGetCommands() {
		return new Command[0];
	}

	protected Class getMeasurementClass() {
		// Looks the class up on the first call and caches it; a missing class surfaces as
		// NoClassDefFoundError from classForName.
		return e1MeasurementClass == null ? (e1MeasurementClass = classForName("britevan.measurement.E1Measurement")) : e1MeasurementClass;
	}

	protected String getMeasurementName() {
		return "e1Analyzer";
	}

	protected void setupAnalyzer() {
		// Sets the field to an E1Analyzer before delegating, so the base setup runs with this
		// instance in place.
		analyzer = new E1Analyzer();
		super.setupAnalyzer();
	}

	protected Menu[] createDisplayMenus() {
		// Index 0 holds status, alarms, results, sound and volume, with slots 3 and 4 empty; index
		// 1 is an empty menu.
		Menu[] menu = new Menu[2];
		menu[0] = new Menu(Text.Display,
				new MenuItem[]{statusButton,
						alarmsButton,
						createResultsButton(),
						null,
						null,
						soundButton,
						volumeButton});

		menu[1] = new Menu(Text.Display, new MenuItem[0]);
		return menu;
	}

	protected SetupScreen getSetupScreen() {
		return e1SetupScreen;
	}

	protected Analyzer getAnalyzer() {
		return analyzer;
	}

	protected DynamicMenuButton.MenuSelector createMap() {
		return new DynamicMenuButton.MenuSelector() {
			public int getCurrentMenuIndex() {
				// Returns 1 while the settings report delay mode and 0 otherwise.
				return settings.isDelayMode() ? 1 : 0;
			}
		};
	}

	static Class classForName(String className) {
		try {
			// Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with
			// the same message, so callers such as field initializers need no try block.
			return Class.forName(className);
		} catch (java.lang.ClassNotFoundException cnfe) {
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}

}
