/*
 * Decides which inject button the E1 control menu shows and whether it is enabled, and supplies
 * the E1-specific control menus. configureInjectButton picks the alarm or error button from
 * isAlarmType and disables it when the current framing and inject type match one of the private
 * predicate helpers. It then refreshes the button's text and places it in slot 4. Each helper
 * reads the E1MeasurementSettings singleton afresh, so the result reflects the settings at the
 * moment of the call.
 */
package britevan.gui.backhaul;

import britevan.gui.ActuatorEditor;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuItem;
import britevan.measurement.E1MeasurementSettings;
import britevan.measurement.LongActuator;
import britevan.util.Text;

public class E1ControlMenuFactory
		extends ControlMenuAbstractFactory {
	/**
	 * Binds the base factory to the E1 settings singleton, the same object that the predicates
	 * below query.
	 */
	public E1ControlMenuFactory(final CommonBackhaulScreen screen) {
		super(screen, E1MeasurementSettings.instance());
	}


	protected void configureInjectButton() {

		// On the alarm path, unframed lines allow only AIS or LOS, and PCM31 or PCM31+CRC4 framing
		// rejects MFAS distant and TS16 alarms. For example, unframed with AIS selected makes the
		// first helper false, so the button stays enabled unless a PCM31 helper also holds.
		if (isAlarmType()) {
			if (isUnframedAndNotAISorLOS()
					|| isPCM31orPCM31plusCRC4AndMFASDistantAlarm()
					|| isPCM31orPCM31plusCRC4AndTS16Alarm()) {
				alarmInjectButton.setEnabled(false);
			} else {
				alarmInjectButton.setEnabled(true);
			}

			alarmInjectButton.setBodyText(getInjectStateText());

			setButtonInPosition4(alarmInjectButton);

		} else {
			// On the error path, unframed lines allow only BPV, PCM30 or PCM31 framing rejects FEB
			// and CRC4 errors, and both PCM31 variants reject MFAS errors.
			if (isUnframedAndNotBPV()
					|| isPCMandFEBorCRC()
					|| isPCM31AndMFASError()
					|| isPCM31plusCRC4andMFASError()) {
				errorInjectButton.setEnabled(false);
			} else {

				errorInjectButton.setEnabled(true);
			}

			errorInjectButton.setBodyText(getInjectStateText());

			setButtonInPosition4(errorInjectButton);

		}
	}

	private boolean isUnframedAndNotAISorLOS() {
		return E1MeasurementSettings.instance().isUnframed()
				&& !E1MeasurementSettings.instance().isAISInjectType()
				&& !E1MeasurementSettings.instance().isLOSAlarm();
	}

	private boolean isPCM31plusCRC4andMFASError() {
		return E1MeasurementSettings.instance().isPCM31plusCRC4Framed()
				&& E1MeasurementSettings.instance().isMFASErrorInjectType();
	}

	private boolean isPCM31AndMFASError() {
		return E1MeasurementSettings.instance().isPCM31Framed()
				&& E1MeasurementSettings.instance().isMFASErrorInjectType();
	}

	private boolean isPCM31orPCM31plusCRC4AndMFASDistantAlarm() {
		return (E1MeasurementSettings.instance().isPCM31Framed()
				|| E1MeasurementSettings.instance().isPCM31plusCRC4Framed())
				&& E1MeasurementSettings.instance().isMFASDistantAlarmInjectType();
	}

	private boolean isPCM31orPCM31plusCRC4AndTS16Alarm() {
		return (E1MeasurementSettings.instance().isPCM31Framed()
				|| E1MeasurementSettings.instance().isPCM31plusCRC4Framed())
				&& E1MeasurementSettings.instance().isTS16InjectType();
	}

	private boolean isPCMandFEBorCRC() {
		return (E1MeasurementSettings.instance().isPCM30Framed() || E1MeasurementSettings.instance().isPCM31Framed())
				&& (E1MeasurementSettings.instance().isFEBErrorInjectType()
				|| E1MeasurementSettings.instance().isCRC4ErrorInjectType());
	}

	private boolean isUnframedAndNotBPV() {
		return E1MeasurementSettings.instance().isUnframed()
				&& !E1MeasurementSettings.instance().isBPVErrorInjectType();
	}


	/**
	 * Builds nine menus in a fixed order; the control channel and control channel-tone builders
	 * each appear twice, at positions 2 and 7 and at 3 and 8, counting from 1.
	 */
	protected Menu[] createControlMenus() {
		return new Menu[]{createControlHardLoopMenu(),
				createControlChannelMenu(),
				createControlChannelToneMenu(),
				createMonitorFullMenu(),
				createMonitorChannelMenu(),
				createMonitorChannelToneMenu(),
				createControlChannelMenu(),
				createControlChannelToneMenu(),
				createBlankControlMenu()};
	}

	/**
	 * Uses the same five-slot layout as the control tone menu below but holds only the channel
	 * button, leaving the fill data slot empty.
	 */
	private Menu createMonitorChannelToneMenu() {
		return new Menu(Text.Control,
				new MenuItem[]{null,
						createChannelButton(),
						null,
						null,
						null}
		);
	}

	private Menu createControlChannelToneMenu() {
		return new Menu(Text.Control,
				new MenuItem[]{null,
						createChannelButton(),
						createFillDataButton(),
						null,
						null}
		);
	}

	protected MenuItem createChannelButton() {
		return createChannelButton(E1MeasurementSettings.instance().getTimeslot());
	}

	/**
	 * Wraps the given actuator in an editor labelled with the timeslot context string; the
	 * no-argument overload passes the E1 timeslot actuator.
	 */
	protected MenuItem createChannelButton(final LongActuator actuator) {
		return new ActuatorEditor(actuator, SetupScreen.getContextString("timeslot"));
	}
}
