/*
 * Subscribes a listener that collects every power reading from the shared reader, opens the power
 * meter and waits until the reading the meter holds is one the listener saw. Through the Setup
 * softkeys it types the dial ends and then the limits. Each time, it waits for the matching set
 * values before checking the meter's fields and invariants, and it turns limits off again. Last it
 * toggles relative mode on and off, checking both the relMode sent and the measurement's relative
 * flag. The listener is removed in finally.
 */
package britevan.gui.power;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import britevan.gui.GuiTestSupport;
import britevan.gui.MainWindow;
import britevan.measurement.Command;
import britevan.measurement.MeasurementFactory;
import britevan.measurement.MeasurementListener;
import britevan.measurement.MeasurementReader;
import britevan.measurement.PowerMeterMeasurement;
import britevan.measurement.PowerMeterMeasurementSettings;

/**
 * The power meter shows the stub generator's readings; the dial is drawn once its ends are
 * set (the stub test set keeps no ends of its own), limits colour it, and relative mode switches
 * the readings to dB. Each softkey's setting is sent.
 */
public class PowerMeterScreenTest {

    /** Types a signed whole number into the open editor and ends it with the units softkey. */
    private static void enter(String number, String units) throws Exception {
        // Only '-' and the digits are mapped: each digit becomes VK_0 plus its offset, so '4'
        // gives VK_0 + 4, and the character itself is passed along with the key code.
        for (char c : number.toCharArray()) {
            GuiTestSupport.key(c == '-' ? KeyEvent.VK_MINUS : KeyEvent.VK_0 + (c - '0'), c);
        }
        GuiTestSupport.softkey(units);
    }


    @Test
    public void readingsDialLimitsAndRelativeMode() throws Exception {
        final MainWindow window = GuiTestSupport.startAtModeScreen();
        // Synchronized because the listener may add readings while the test thread polls with
        // contains.
        final List<Integer> readings = Collections.synchronizedList(new ArrayList<>());
        MeasurementListener listener = m -> readings.add(((PowerMeterMeasurement) m).getLogPower());
        MeasurementReader reader = MeasurementFactory.instance().getMeasurementReader();
        reader.addMeasurementListener(listener, PowerMeterMeasurement.class);
        try {
            GuiTestSupport.softkey("Power Meter");
            GuiTestSupport.waitFor("power meter reading", () -> window.getCurrentScreen() instanceof PowerMeterScreen
                    && measurement(window) != null);
            final PowerMeter meter = ((PowerMeterScreen) window.getCurrentScreen()).getPowerMeter();
            // Passes once the meter's log power equals any collected reading, tying the shown
            // measurement to the generator's output.
            GuiTestSupport.waitFor("a generator reading shown", () -> readings.contains(measurement(window).getLogPower()));

            PowerMeterMeasurementSettings settings = PowerMeterMeasurementSettings.instance();
            List<Command> sets = GuiTestSupport.record("set");
            GuiTestSupport.softkey("Setup");
            GuiTestSupport.softkey("Low End");
            // The ends are typed in dBm and sent in thousandths, so -20 becomes "-20000" and 40
            // becomes "40000", as the wait below expects.
            enter("-20", "dBm");
            GuiTestSupport.softkey("Hi End");
            enter("40", "dBm");
            GuiTestSupport.waitFor("ends sent", () -> "-20000".equals(GuiTestSupport.lastSent(sets, "displayLPwrLim"))
                    && "40000".equals(GuiTestSupport.lastSent(sets, "displayUPwrLim")));
            GuiTestSupport.idle();
            // Checked only after both ends are set, since the dial is drawn from them.
            assertTrue(meter.checkMeterInvariants(new StringBuffer()));

            GuiTestSupport.softkey("Low Limit");
            enter("-10", "dBm");
            GuiTestSupport.softkey("Hi Limit");
            enter("20", "dBm");
            // Limits is a toggle, so it is pressed only when range limits are not already 1;
            // pressing it when they are on would turn them off.
            if (settings.getRangeLimitEnabled().intValue() != 1) {
                GuiTestSupport.softkey("Limits");
            }
            GuiTestSupport.waitFor("limits sent", () -> "-10000".equals(GuiTestSupport.lastSent(sets, "rangeLo"))
                    && "20000".equals(GuiTestSupport.lastSent(sets, "rangeHi")) && "1".equals(GuiTestSupport.lastSent(sets, "rangeEnabled")));
            GuiTestSupport.idle();
            // assertEquals compares boxed objects here, so the fields must equal Boolean.TRUE and
            // the Integers -10000 and 20000, which are the thousandths of -10 and 20 dBm.
            assertEquals(Boolean.TRUE, GuiTestSupport.field(meter, "limitEnabled"));
            assertEquals(-10000, GuiTestSupport.field(meter, "limitLow"));
            assertEquals(20000, GuiTestSupport.field(meter, "limitHigh"));
            assertTrue(meter.checkMeterInvariants(new StringBuffer()));
            // A second press switches limits off, and the wait checks that the most recent
            // rangeEnabled sent is 0.
            GuiTestSupport.softkey("Limits");
            GuiTestSupport.waitFor("limits off", () -> "0".equals(GuiTestSupport.lastSent(sets, "rangeEnabled")));

            GuiTestSupport.softkey("Relative/ Loss");
            GuiTestSupport.softkey("Relative");
            GuiTestSupport.waitFor("relative sent", () -> "1".equals(GuiTestSupport.lastSent(sets, "relMode")));
            // relMode being sent is not enough; a measurement flagged relative must also reach the
            // meter.
            GuiTestSupport.waitFor("relative reading", () -> measurement(window).isRelativeMode());
            GuiTestSupport.softkey("Relative");
            // Both the sent 0 and a non-relative measurement must hold in the same poll.
            GuiTestSupport.waitFor("absolute reading", () -> "0".equals(GuiTestSupport.lastSent(sets, "relMode"))
                    && !measurement(window).isRelativeMode());
        } finally {
            // The listener is removed even when a wait or assertion fails, so it never outlives
            // this test.
            reader.removeMeasurementListener(listener, PowerMeterMeasurement.class);
        }
        GuiTestSupport.startAtModeScreen();
    }

    /** The reading the meter shows. */
    private static PowerMeterMeasurement measurement(MainWindow window) {
        try {
            // Reads the meter's measurement field by reflection, turning a failed lookup into an
            // AssertionError so that lambdas can call this without handling a checked exception.
            return (PowerMeterMeasurement) GuiTestSupport.field(
                    ((PowerMeterScreen) window.getCurrentScreen()).getPowerMeter(), "measurement");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
