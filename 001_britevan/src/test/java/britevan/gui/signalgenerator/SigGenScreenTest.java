/*
 * Drives the signal generator screen with softkeys and keypad entries while recording every "set"
 * command. It checks two things: the frequency, RF state and amplitude each reach the test set
 * under their own property, and the panel's labels and RF buttons match the settings singleton.
 * When the display is in channel units, the Units softkey switches it to frequency before the MHz
 * entry, and the same softkey switches it back at the end so later tests see the original mode.
 * The panel and its labels are read by field name through GuiTestSupport reflection.
 */
package britevan.gui.signalgenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.Test;

import britevan.gui.GuiTestSupport;
import britevan.gui.MainWindow;
import britevan.measurement.Command;
import britevan.measurement.DisplayGlobalMeasurementSettings;
import britevan.measurement.SigGenMeasurementSettings;

/**
 * The signal generator panel shows the frequency, amplitude and RF state the softkeys set,
 * and each of them is sent to the test set.
 */
public class SigGenScreenTest {

    @Test
    public void frequencyAmplitudeAndRfAreSentAndShown() throws Exception {
        final MainWindow window = GuiTestSupport.startAtModeScreen();
        GuiTestSupport.softkey("Spectrum Analyzer/ Tools");
        GuiTestSupport.softkey("Signal Generator");
        GuiTestSupport.waitFor("signal generator", () -> window.getCurrentScreen() instanceof SigGenScreen);
        JPanel display = (JPanel) GuiTestSupport.field(window.getCurrentScreen(), "display");
        SigGenMeasurementSettings settings = SigGenMeasurementSettings.instance();
        // Recording starts before any softkey, so the list holds the srcCf, pwrOnOff and srcAmp
        // sets of all the steps below, looked up by property name.
        List<Command> sets = GuiTestSupport.record("set");

        // Frequency in frequency units: 1960 MHz.
        boolean channelUnits = DisplayGlobalMeasurementSettings.instance().isChannelSelected();
        GuiTestSupport.softkey("Freq/Chan/ Time Ref");
        if (channelUnits) {
            GuiTestSupport.softkey("Units");
        }
        GuiTestSupport.shift(KeyEvent.VK_F1);
        GuiTestSupport.key(KeyEvent.VK_1, '1');
        GuiTestSupport.key(KeyEvent.VK_9, '9');
        GuiTestSupport.key(KeyEvent.VK_6, '6');
        GuiTestSupport.key(KeyEvent.VK_0, '0');
        GuiTestSupport.softkey("MHz");
        // 1960 MHz must go out as "1960000", so the sent value is in units of 1000 Hz: 1960 ×
        // 1000.
        GuiTestSupport.waitFor("frequency sent", () -> "1960000".equals(GuiTestSupport.lastSent(sets, "srcCf")));
        // The label is compared with the settings' own string form, not a fixed text, so only the
        // panel's copy of the model value is checked.
        GuiTestSupport.waitFor("panel shown", () -> display.isVisible()
                && settings.getCenterFrequency().toString().equals(label(display, "freqChanValue")));

        // Amplitude menu: RF toggled, then 5 dBm.
        GuiTestSupport.softkey("Amplitude");
        // The RF state is read before the toggle so the expected value can be its inverse: with rf
        // 0 the test waits for "1" on pwrOnOff, with rf 1 for "0".
        int rf = settings.getRFOnOff().intValue();
        GuiTestSupport.softkey("RF");
        GuiTestSupport.waitFor("RF sent", () -> String.valueOf(1 - rf).equals(GuiTestSupport.lastSent(sets, "pwrOnOff")));
        // After the toggle, On is underlined exactly when RF was off before, and Off exactly when
        // it was on.
        GuiTestSupport.waitFor("RF shown", () -> underlined(display, "rfOnButton") == (rf == 0)
                && underlined(display, "rfOffButton") == (rf != 0));
        GuiTestSupport.shift(KeyEvent.VK_F2);
        GuiTestSupport.key(KeyEvent.VK_5, '5');
        GuiTestSupport.softkey("dBm");
        // 5 dBm is sent as "5000", a factor of 1000, and the settings must hold the same integer.
        GuiTestSupport.waitFor("amplitude sent", () -> "5000".equals(GuiTestSupport.lastSent(sets, "srcAmp")));
        assertEquals(5000, settings.getAmplitude().intValue());
        GuiTestSupport.waitFor("amplitude shown",
                () -> settings.getAmplitude().toString().equals(label(display, "amplitudeValue")));
        assertTrue(label(display, "amplitudeValue").startsWith("5"));

        if (channelUnits) {
            GuiTestSupport.softkey("Freq/Chan/ Time Ref");
            GuiTestSupport.softkey("Units");
        }
        GuiTestSupport.startAtModeScreen();
    }


    /**
     * Reads the panel's named JLabel field by reflection and returns its text; a missing field or
     * a wrong type becomes an AssertionError that carries the cause.
     */
    private static String label(JPanel display, String name) {
        try {
            return ((JLabel) GuiTestSupport.field(display, name)).getText();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Two reflective reads: first the named button in the panel, then that button's underline
     * flag, which is unboxed to a boolean.
     */
    private static boolean underlined(JPanel display, String name) {
        try {
            return (Boolean) GuiTestSupport.field(GuiTestSupport.field(display, name), "underline");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
