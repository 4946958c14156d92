/*
 * Opens the T1 analyzer from the mode screen and checks that its primary receive level field shows
 * the measurement's dBdsx reading. It then presses Status under Display Sound, waits for the set
 * command with status 1, and reads the status panel's enable flags through private fields. The
 * finally block presses Status until the setting is 0 again, then returns to the mode screen.
 */
package britevan.gui.backhaul;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import britevan.gui.GuiTestSupport;
import britevan.gui.IntegerReadingField;
import britevan.gui.MainWindow;
import britevan.measurement.Command;
import britevan.measurement.T1Measurement;
import britevan.measurement.T1MeasurementSettings;
import britevan.util.UIHelper;

/**
 * Mode > Backhaul > T1 Analyzer shows the stub reader's T1 measurements; the Status softkey
 * sends its set and the status panel follows it.
 */
public class T1ScreenTest {

    @Test
    public void t1AnalyzerShowsMeasurementAndStatusSoftkeySwitchesLine() throws Exception {
        final MainWindow window = GuiTestSupport.startAtModeScreen();
        GuiTestSupport.softkey("Backhaul");
        GuiTestSupport.softkey("T1 Analyzer");
        GuiTestSupport.waitFor("T1 screen", () -> window.getCurrentScreen() instanceof T1Screen);
        final T1Analyzer analyzer = ((T1Screen) window.getCurrentScreen()).getT1Analyzer();
        GuiTestSupport.waitFor("T1 measurement", () -> analyzer.getMeasurement() != null);

        // The receive level field shows the measurement's dBdsx reading in dB.
        final IntegerReadingField level = (IntegerReadingField) GuiTestSupport.field(analyzer, "primaryRecieverLevelDbdsx");
        final String[] shown = new String[2];
        EventQueue.invokeAndWait(() -> {
            // The reading is in thousandths of a dB: for example -3500 becomes -3.5, formatted to
            // one decimal place, and must equal the field's text.
            shown[0] = UIHelper.format(analyzer.getMeasurement()
                    .getIntegerReadingValue(T1Measurement.RECEIVED_LEVEL_DBDSX) / 1000.0, 1);
            shown[1] = level.getValue();
        });
        assertEquals(shown[0], shown[1]);

        // Recording starts before Status is pressed, so the set carrying status 1 is recorded.
        List<Command> sets = GuiTestSupport.record("set");
        try {
            GuiTestSupport.softkey("Display Sound");
            GuiTestSupport.softkey("Status");
            GuiTestSupport.waitFor("status set", () -> new ArrayList<>(sets).stream().anyMatch(c -> "1".equals(c.getProperty("status"))));
            GuiTestSupport.idle();
            StatusPanel panel = (StatusPanel) GuiTestSupport.field(analyzer, "currentStatusPanel");
            // Status 1 leaves the primary line disabled and the secondary line enabled in the
            // current panel.
            assertFalse((Boolean) GuiTestSupport.field(panel, "isPrimaryEnabled"));
            assertTrue((Boolean) GuiTestSupport.field(panel, "isSecondaryEnabled"));
        } finally {
            // Secondary, then both, then back to primary.
            while (T1MeasurementSettings.instance().getStatus().intValue() != 0) {
                GuiTestSupport.softkey("Status");
            }
            GuiTestSupport.startAtModeScreen();
        }
    }
}
