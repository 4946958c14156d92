/*
 * Sets up the CDMA screen for over-air measurement. It reports over-air mode, names the
 * measurement "cdmaOa", and loads the over-air measurement class by name on first use.
 * buildLeftMenu extends the inherited menus with a Reset/Display/Amp Cap submenu and two threshold
 * editors in the setup menu. The buttons and editors it creates act on the
 * CdmaOaMeasurementSettings singleton, except the amplifier capacity on/off switch, which uses the
 * system settings. Refreshing settings also refreshes the system settings.
 */
package britevan.gui.cdma;

import britevan.gui.ActuatorEditor;
import britevan.gui.MultiStateActuatorButton;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.PushButton;
import britevan.gui.menu.SimpleMenuButton;
import britevan.gui.menu.SubMenuButton;
import britevan.measurement.CdmaOaMeasurementSettings;
import britevan.measurement.CommonCdmaMeasurementSettings;
import britevan.measurement.SettingsModel;
import britevan.measurement.SystemMeasurementSettings;
import britevan.util.Text;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class CdmaOverAirScreen extends CdmaScreen {
	MenuItem locationAmpCapButton;
	/**
	 * Static cache shared by every instance, filled by the first getMeasurementClass call.
	 */
	static Class cachedCdmaOverAirMeasurementClass;

	protected boolean isDoingOverAir() {
		return true;
	}

	protected Menu buildLeftMenu() {
		Menu left = super.buildLeftMenu();
		// Slot 2 of the left menu gets the reset/display submenu. setupButton is used only after
		// super.buildLeftMenu has returned, and gets the pilot dominance and multipath power
		// editors in slots 3 and 4.
		left.setMenuItem(createResetAmpCapButton(), 2);
		setupButton.getMenu().setMenuItem(createPilotDominanceThresholdButton(CdmaOaMeasurementSettings.instance()), 3);
		setupButton.getMenu().setMenuItem(createMultipathPowerThresholdButton(CdmaOaMeasurementSettings.instance()), 4);
		return left;
	}

	protected String getMeasurementName() {
		return "cdmaOa"; //$NON-NLS-1$
	}

	protected String getTitle() {
		return Text.CDMA_Over_Air;
	}

	MenuItem createMetricsResetButton() {
		return new PushButton(Text.Reset_n_Metrics, getContextString("reset.metrics"), //$NON-NLS-1$
				new ActionListener() {

			public void actionPerformed(ActionEvent ae) {
				// Sends the value 1 to the reset-metrics actuator.
				CdmaOaMeasurementSettings.instance().getResetMetrics().send(1L);
			}
		});
	}

	private SubMenuButton createCodogramSubMenuButton() {
		SubMenuButton result = new SubMenuButton(Text.Codogram, getContextString("display"), createCodogramMenu(), true); //$NON-NLS-1$
		// The submenu's cancel button is relabeled Back.
		result.getCancelButton().setText(Text.Back);
		return result;
	}

	MenuItem createResetAmpCapButton() {
		MenuItem ampCapOnOff = createAmpCapOnOffButton();
		// Stores the created button in locationAmpCapButton, so the field is set only after
		// buildLeftMenu has run.
		locationAmpCapButton = new SimpleMenuButton(Text.Reset_slash_n_Display_slash_n_Amp_Cap,
				getContextString("location.amp.cap"), new Menu(Text.Reset_slash_Display, //$NON-NLS-1$
						new MenuItem[] { createMetricsResetButton(), createCodogramSubMenuButton(), ampCapOnOff, createPilotPowerButton(),
								createMaxPaPowerButton(), createDeltaPagePowerButton(), createDeltaSyncPowerButton() }));
		return locationAmpCapButton;
	}

	MenuItem createAmpCapOnOffButton() {
		return new MultiStateActuatorButton(SystemMeasurementSettings.instance().getAmpCap(), getContextString("amp.cap.on.off")); //$NON-NLS-1$
	}

	protected Class getMeasurementClass() {
		if (cachedCdmaOverAirMeasurementClass == null) {
			// The class is looked up by name, and a missing class surfaces as the unchecked
			// NoClassDefFoundError from loadClass.
			cachedCdmaOverAirMeasurementClass = loadClass("britevan.measurement.cdma.CdmaOverAirMeasurement"); //$NON-NLS-1$
		}
		return cachedCdmaOverAirMeasurementClass;
	}

	/**
	 * Both threshold editors are bound to the settings singleton, under the context keys given
	 * here.
	 */
	ActuatorEditor createMultipathPowerThresholdButton(SettingsModel model) {
		return new ActuatorEditor(CdmaOaMeasurementSettings.instance().getMultipathPower(), "pwr.thresh"); //$NON-NLS-1$
	}

	ActuatorEditor createPilotDominanceThresholdButton(SettingsModel model) {
		return new ActuatorEditor(CdmaOaMeasurementSettings.instance().getPilotDominance(), "plt.dom"); //$NON-NLS-1$
	}

	ActuatorEditor createPilotPowerButton() {
		return new ActuatorEditor(CdmaOaMeasurementSettings.instance().getPilotPower(), "plt.power"); //$NON-NLS-1$
	}

	ActuatorEditor createMaxPaPowerButton() {
		return new ActuatorEditor(CdmaOaMeasurementSettings.instance().getAmpCap(), "max.pa.power"); //$NON-NLS-1$
	}

	ActuatorEditor createDeltaPagePowerButton() {
		return new ActuatorEditor(CdmaOaMeasurementSettings.instance().getPagePower(), "delta.page.power"); //$NON-NLS-1$
	}

	ActuatorEditor createDeltaSyncPowerButton() {
		return new ActuatorEditor(CdmaOaMeasurementSettings.instance().getSyncPower(), "delta.sync.power"); //$NON-NLS-1$
	}

	protected CommonCdmaMeasurementSettings getCdmaMeasurementSettings() {
		return CdmaOaMeasurementSettings.instance();
	}

	protected void refreshMeasurementSettings() {
		super.refreshMeasurementSettings();
		// System settings are refreshed too, because the amplifier capacity display switch lives
		// there.
		SystemMeasurementSettings.instance().refresh();
	}

	/**
	 * Wraps the checked ClassNotFoundException in NoClassDefFoundError, so callers need no try
	 * block, and keeps the original message.
	 */
	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException cnfe) {
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}
}
