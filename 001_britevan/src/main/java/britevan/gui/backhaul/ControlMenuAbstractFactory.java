/*
 * Builds the Control soft-key menus of a backhaul screen from shared measurement settings, and
 * subclasses decide which menus, channel buttons and inject-button setup are used. The constructor
 * makes both inject buttons at once. The alarm/error list button calls configureInjectButton when
 * it is attached to a menu panel, and it subscribes a listener so each change of inject type calls
 * it again. It unsubscribes when removed. setButtonInPosition4 lets a subclass put the matching
 * inject button into slot 4 of the right menu panel, and the error button sends a set command
 * straight to the command processor.
 */
package britevan.gui.backhaul;

import britevan.gui.ActuatorSubMenuButton;
import britevan.gui.ListActuatorButton;
import britevan.gui.MultiStateActuatorButton;
import britevan.gui.menu.ActionButton;
import britevan.gui.menu.DynamicMenuButton;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuButton;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.MenuPanel;
import britevan.gui.menu.PushButton;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.measurement.Command;
import britevan.measurement.CommonBackhaulMeasurementSettings;
import britevan.measurement.LongActuator;
import britevan.measurement.MeasurementFactory;
import britevan.util.Text;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Factory to create Control panel menu */
abstract class ControlMenuAbstractFactory {

	private CommonBackhaulScreen screen;
	CommonBackhaulMeasurementSettings settings;

	protected ActionButton alarmInjectButton;
	protected ActionButton errorInjectButton;

	/**
	 * Both inject buttons read settings for their body text, so settings must be assigned first.
	 * Because they are overridable calls made during construction, a subclass override runs before
	 * that subclass's own field initializers.
	 */
	ControlMenuAbstractFactory(CommonBackhaulScreen screen, CommonBackhaulMeasurementSettings settings) {
		this.screen = screen;
		this.settings = settings;
		alarmInjectButton = createAlarmInjectButton();
		errorInjectButton = createErrorInjectButton();
	}

	/**
	 * Hands the control-mode setting and the subclass's menus to a DynamicMenuButton. Pressing it
	 * also runs the screen's load-analyzer listener.
	 */
	MenuButton createControlMenuButton() {
		Menu ms[] = createControlMenus();
		DynamicMenuButton mb = new DynamicMenuButton(settings.getControlMode(), screen.getContextString("control"), ms);
		mb.addActionListener(screen.createLoadBackhaulAnalyzerActionListener());
		return mb;
	}

	/**
	 * Null entries leave slots empty. Index 3 holds the alarm/error switch, and index 4 stays
	 * empty for setButtonInPosition4 to fill with an inject button.
	 */
	Menu createControlHardLoopMenu() {		
		Menu m = new Menu
		(Text.Control, new MenuItem[]{
		SetupScreen.createPatternButton(settings),
		null,
		null,
		createAlarmErrorButton(),
		null});
		return m;
	}

	Menu createControlChannelMenu() {
		Menu m = new Menu
		(Text.Control, new MenuItem[]{
		SetupScreen.createPatternButton(settings),
		createChannelButton(),
		createFillDataButton(),
		createAlarmErrorButton(),
		null});
		return m;
	}

	Menu createMonitorFullMenu() {
		Menu m = new Menu(Text.Control,	new MenuItem[] {
		SetupScreen.createPatternButton(settings)});
		return m;
	}

	Menu createBlankControlMenu() {
		return new Menu(Text.Control, new MenuItem[] {});
	}

	Menu createMonitorChannelMenu() {
		Menu m = new Menu(Text.Control, new MenuItem[] {
		SetupScreen.createPatternButton(settings),
		createChannelButton()});
		return m;
	}

	/**
	 * The anonymous subclass ties the inject-type listener to the button's time on a panel, so a
	 * button that is not shown does not reconfigure anything.
	 */
	MenuItem createAlarmErrorButton() {
		// create dynamic button to flip between alarm and error injection
		return new ListActuatorButton(settings.getInjectType(),
		                              screen.getContextString("alarm.error")) {
			public void addNotify(MenuPanel mp) {
				super.addNotify(mp);
				// Configures once for the current inject type before listening, so the panel is
				// right even if the type never changes.
				configureInjectButton();
				settings.getInjectType().addValueListener(injectTypeValueListener);
			}
			public void removeNotify() {
				super.removeNotify();
				// Removes the same shared listener instance that addNotify added.
				settings.getInjectType().removeValueListener(injectTypeValueListener);
			}
		};
	}

	protected void setButtonInPosition4(ActionButton actionButton) {
		// The right menu panel is looked up through the global factory at call time, so only the
		// panel currently shown is changed.
		MenuPanel mp = MeasurementFactory.instance().getScreenManager().getRightMenuPanel();		
		mp.setMenuItem(actionButton, 4);
		mp.repaint();
	}
	
	ActionButton createAlarmInjectButton() {
		// create toggle button to inject alarm
		MultiStateActuatorButton alarmInjectActuatorButton =
		      new MultiStateActuatorButton(settings.getInjectState(), screen.getContextString("inject"));
		// The label is taken once, here. After that, configureInjectButton is the only way the
		// text follows a new inject type.
		alarmInjectActuatorButton.setBodyText(getInjectStateText());
		return alarmInjectActuatorButton;
	}
	
	ActionButton createErrorInjectButton() {
		// create button to inject error
		PushButton errorInjectPushButton = new PushButton(
		    Text.Inject, screen.getContextString("inject"));
		errorInjectPushButton.setBodyText(getInjectStateText());
		errorInjectPushButton.addActionListener(
		    new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// send a command to inject an error
				Command cmd = Command.makeSetCommand(screen.getTopic());
				cmd.addProperty("errorMode",	0L);
				cmd.addProperty("injectState",	1L);
				MeasurementFactory.instance().getCommandProcessor().send(cmd);
			}
		});
		return errorInjectPushButton;
	}

	protected String getInjectStateText() {
		// Reads the label of the currently selected inject type, so a selected value must exist.
		return settings.getInjectType().getSelectedValue().getLabel();
	}

	MenuItem createFillDataButton() {
		// create submenu button for fill data
		return new ActuatorSubMenuButton(settings.getFillData(),
		                               screen.getContextString("filldata"), true);
	}

	protected boolean isAlarmType() {
		// Converts the selected inject type to an int and lets the settings decide whether it
		// counts as an alarm.
		int injectType = settings.getInjectType().getSelectedValue().intValue();
		if (settings.isAlarmType(injectType)) {
			return true;
		}
		return false;
	}

	protected abstract Menu[] createControlMenus();
	
	protected abstract MenuItem createChannelButton();
	
	protected abstract MenuItem createChannelButton(LongActuator channelState);

    /** Listens for changes to inject type and reconfigures the inject button. 
     */
	final ValueListener injectTypeValueListener = new ValueListener(){
		public void valueChanged(ValueInterface v) {
			configureInjectButton();
		}
	};
	
	/** Updates the inject button for the selected inject type.
	 */
	protected abstract void configureInjectButton();
	
	
}
