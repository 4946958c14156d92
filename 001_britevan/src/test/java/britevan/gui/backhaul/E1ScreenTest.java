/*
 * Opens the E1 analyzer from the mode screen and checks that its primary frequency field shows the
 * measurement's received frequency in MHz. It then presses Alarms under Display Sound, waits for
 * the set command with alarms 1, and checks which line the alarms panel labels. Private fields of
 * the screen and analyzer are read through GuiTestSupport.field. The finally block presses Alarms
 * again when the setting is not 0 and returns to the mode screen for later tests.
 */
package britevan.gui.backhaul;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import britevan.gui.ELabel;
import britevan.gui.GuiTestSupport;
import britevan.gui.IntegerReadingField;
import britevan.gui.MainWindow;
import britevan.measurement.Command;
import britevan.measurement.E1Measurement;
import britevan.measurement.E1MeasurementSettings;
import britevan.util.Text;
import britevan.util.UIHelper;

/**
 * Mode > Backhaul > E1 Analyzer shows the stub reader's E1 measurements; the Alarms softkey
 * sends its set and the alarms panel turns to the secondary line.
 */
public class E1ScreenTest {

    @Test
    public void e1AnalyzerShowsMeasurementAndAlarmsSoftkeySwitchesLine() throws Exception {
        final MainWindow window = GuiTestSupport.startAtModeScreen();
        GuiTestSupport.softkey("Backhaul");
        GuiTestSupport.softkey("E1 Analyzer");
        GuiTestSupport.waitFor("E1 screen", () -> window.getCurrentScreen() instanceof E1Screen);
        // The analyzer sits in the screen's private field "analyzer"; its first measurement
        // arrives after the screen is shown.
        final BackhaulAnalyzer analyzer = (BackhaulAnalyzer) GuiTestSupport.field(window.getCurrentScreen(), "analyzer");
        GuiTestSupport.waitFor("E1 measurement", () -> analyzer.getMeasurement() != null);

        // The frequency field shows the measurement's received frequency in MHz.
        final IntegerReadingField frequency = (IntegerReadingField) GuiTestSupport.field(analyzer, "primaryFrequency");
        final String[] shown = new String[2];
        // Both strings are taken on the event thread. The expected one divides the Hz reading by
        // 1000000.0 and formats it to 6 places, for example 2048000 Hz gives 2.048 formatted to 6
        // places, so the field must use the same conversion to match.
        EventQueue.invokeAndWait(() -> {
            shown[0] = UIHelper.format(analyzer.getMeasurement()
                    .getIntegerReadingValue(E1Measurement.RECEIVED_FREQUENCY) / 1000000.0, 6);
            shown[1] = frequency.getValue();
        });
        assertEquals(shown[0], shown[1]);

        // Recording begins before Alarms is pressed, so its set command is caught.
        List<Command> sets = GuiTestSupport.record("set");
        try {
            GuiTestSupport.softkey("Display Sound");
            GuiTestSupport.softkey("Alarms");
            GuiTestSupport.waitFor("alarms set", () -> new ArrayList<>(sets).stream().anyMatch(c -> "1".equals(c.getProperty("alarms"))));
            GuiTestSupport.idle();
            List<String> texts = new ArrayList<>();
            // Only ELabel texts count: the panel must show the Secondary text and not the Primary
            // one.
            collectTexts(analyzer.alarmsFrame, texts);
            assertTrue(texts.toString(), texts.contains(Text.Secondary) && !texts.contains(Text.Primary));
        } finally {
            // Alarms is pressed once more only when the setting is not 0, so later tests do not
            // start with alarms changed.
            if (E1MeasurementSettings.instance().getAlarms().intValue() != 0) {
                GuiTestSupport.softkey("Alarms");
            }
            GuiTestSupport.startAtModeScreen();
        }
    }

    private static void collectTexts(Component c, List<String> texts) {
        if (c instanceof ELabel) {
            texts.add(((ELabel) c).getText());
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                collectTexts(child, texts);
            }
        }
    }
}
