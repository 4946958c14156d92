/*
 * Defines the two-page E1 setup menu over the E1MeasurementSettings singleton, along with the
 * buttons whose target or enabled state is specific to E1.
 */
package britevan.gui.backhaul;

import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuItem;
import britevan.measurement.E1MeasurementSettings;
import britevan.util.Text;

public class E1SetupScreen extends SetupScreen {

    public E1SetupScreen() {
        super(E1MeasurementSettings.instance());
    }

    E1MeasurementSettings settings = E1MeasurementSettings.instance();

    // *** Setup Menu 1 ***

    protected Menu createFirstSetupMenu() {
        // The first page has six buttons, running from receive input through transmit clock.
        return new Menu(Text.Setup,
                        new MenuItem[]{createRxInputButton(),
                                       createLineCodeButton(),
                                       createFramingButton(),
                                       createPatternSetupButton(),
                                       createTxPatternButton(),
                                       createTxClockButton()});
    }

    protected Menu createSecondSetupMenu() {
        // The second page has seven slots; the last is a More button that leads back to
        // firstSetupMenu and is labelled as page 2 of 2.
        return new Menu(Text.Setup,
                        new MenuItem[]{createTimeSlotButton(),
                                       createFillDataButton(),
                                       createSlipRefButton(),
                                       createSecondTxButton(),
                                       null,
                                       null,
                                       createMoreButton(firstSetupMenu, Text.More_n_2_of_2)});
    }

    /**
     * Both hooks are empty, so nothing is added or removed beyond what the base class does.
     */
    protected void addAdditionalValueListeners() {}

    protected void removeAdditionalValueListeners() {}

    protected MenuItem createTxPatternButton() {
        return createSetupButton(settings.getInvertedPattern(), getContextString("txPattern"));
    }

    protected MenuItem createTxClockButton() {
        MenuItem txClockButton = createSetupButton(settings.getTxClock(), getContextString("txclock"));
	// The enabled state is computed once, when the button is created: the transmit clock is
	// disabled in monitor mode.
	txClockButton.setEnabled(!settings.isMonitorMode());

	return txClockButton;
    }

    protected MenuItem createTimeSlotButton() {
        MenuItem timeSlotButton = createSetupButton(settings.getTimeslot(), getContextString("timeslot"));
	// The timeslot can be edited only in channel mode, and this is evaluated when the button is
	// created.
	timeSlotButton.setEnabled(settings.isChannelMode());

	return timeSlotButton;
    }
}
