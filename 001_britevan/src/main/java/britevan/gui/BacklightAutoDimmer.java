package britevan.gui;

import britevan.measurement.ListActuator;
import britevan.measurement.Measurement;
import britevan.measurement.MeasurementFactory;
import britevan.measurement.MeasurementListener;
import britevan.measurement.PowerSupplyMeasurement;
import britevan.measurement.SystemMeasurementSettings;
import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.Platform;
import britevan.util.Text;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Screen saver: turns the display backlight off when no key has been pressed for the screen-saver
 * delay of the current power source (the System settings for battery and for external DC; the
 * delay 0 means disabled). The last seconds are counted down in the status bar. Any key turns the
 * backlight back on and starts the idle time again.
 */
public class BacklightAutoDimmer {

    /**
     * Debug text is built only when debug logging is on, so the string concatenation in tick costs
     * nothing otherwise.
     */
    private static final Logger logger = LogManager.getLogger(BacklightAutoDimmer.class);

    /** The idle time is counted in ticks of one second. */
    private static final int TICK_MILLIS = 1000;

    /** The countdown is shown during this many seconds before the backlight goes off. */
    private static final int COUNTDOWN_SECONDS = 10;

    /**
     * Fires tick once per TICK_MILLIS; keyPressed restarts it, so the idle count and the ticks
     * start over together.
     */
    private final WrappedTimer timer;

    /** Milliseconds since the last key press. */
    private int idleMillis = 0;

    /** False until the first power supply measurement tells the power source. */
    private volatile boolean powerSourceKnown = false;

    /** True while running on battery, false on external DC; from the last measurement. */
    private volatile boolean onBattery;

    /** True once this dimmer has turned the backlight off, until the next key press. */
    private boolean backlightTurnedOff = false;

    /** True while one of this dimmer's texts is shown in the status bar. */
    private boolean statusShown = false;

    public BacklightAutoDimmer() {
        timer = new WrappedTimer(TICK_MILLIS, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                tick();
            }
        });
    }

    /**
     * Listens for the power supply measurements, which tell whether the battery or external DC is
     * in use, and starts the idle timer.
     */
    public void installPowerSupplyMeasurementListener() {
        MeasurementFactory.instance().getMeasurementReader().addMeasurementListener(new MeasurementListener() {
            public void measurementReceived(Measurement measurement) {
                // The reading says whether AC power is present, so battery use is its negation.
                onBattery = !((PowerSupplyMeasurement) measurement).getBooleanReadingValue(PowerSupplyMeasurement.AC_POWER);
                powerSourceKnown = true;
            }
        }, PowerSupplyMeasurement.class);
        timer.start();
    }

    /**
     * Called for every key press (and scroll wheel move): turns the backlight back on if this
     * dimmer turned it off, clears the countdown text and starts the idle time again.
     */
    public synchronized void keyPressed() {
        // Both methods are synchronized, so a tick cannot run between this reset and the restart.
        idleMillis = 0;
        timer.restart();
        if (backlightTurnedOff) {
            backlightTurnedOff = false;
            Platform.setDisplayBacklightEnabled(true);
        }
        // Only text this dimmer set is cleared, so not every key press wipes other status
        // messages.
        if (statusShown) {
            statusShown = false;
            setStatus("");
        }
    }

    /**
     * One second of idle time has passed.
     */
    synchronized void tick() {
        // Without a known power source the delay cannot be chosen; once the backlight is off,
        // counting stops until the next key press.
        if (!powerSourceKnown || backlightTurnedOff) {
            return;
        }
        SystemMeasurementSettings settings = SystemMeasurementSettings.instance();
        ListActuator delayActuator = onBattery ? settings.getBacklightAutoDimBattery() : settings.getBacklightAutoDimAC();
        int delayMillis = delayActuator.intValue();
        // While disabled the idle count does not grow; it resumes from its current value if a
        // delay is set later.
        if (delayMillis == 0) {
            return;
        }
        idleMillis += TICK_MILLIS;
        // Integer division rounds down: a delay of 30000 after 21000 ms idle gives 9 seconds. A
        // delay shortened below the idle time already passed gives a negative result and turns the
        // backlight off at this tick.
        int secondsLeft = (delayMillis - idleMillis) / 1000;
        if (secondsLeft <= 0) {
            if (logger.isDebugEnabled()) {
                logger.debug("No key for " + delayActuator + ", turning the backlight off");
            }
            backlightTurnedOff = true;
            Platform.setDisplayBacklightEnabled(false);
            setStatus(Text.Backlight_automatically_turned_off);
            statusShown = true;
        } else if (secondsLeft <= COUNTDOWN_SECONDS) {
            setStatus(Text.Backlight_turning_off_in_ARG1_seconds_dotdotdot.replace("ARG1", String.valueOf(secondsLeft)));
            statusShown = true;
        }
    }

    private void setStatus(String status) {
        MeasurementFactory.instance().getScreenManager().getStatusHandler().setStatus(status);
    }
}
