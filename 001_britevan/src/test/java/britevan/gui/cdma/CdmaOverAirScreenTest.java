/*
 * Drives the main window from the mode screen to the CDMA over-air screen, then checks on the
 * event thread that the top-N chart holds the very measurement object the analyzer holds. It also
 * checks that the third metrics table's first row is labelled Amp Cap. It then records set
 * commands, brings the Amp Cap value to blank and presses Amp Cap, waiting for an ampCapState of 1
 * and a filled value. The finally block presses Amp Cap once more if the system setting differs
 * from its starting value, then returns to the mode screen.
 */
package britevan.gui.cdma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import britevan.gui.GuiTestSupport;
import britevan.gui.MainWindow;
import britevan.gui.metrics.TechnicolorTableModel;
import britevan.measurement.Command;
import britevan.measurement.SystemMeasurementSettings;
import britevan.util.Text;

/**
 * Mode > Over Air > CDMA Over Air charts the stub reader's top-N pilots next to the code
 * domain; the Amp Cap softkey sends its set and the amplifier capacity metrics appear.
 */
public class CdmaOverAirScreenTest {

    @Test
    public void overAirShowsTopPilotsAndAmpCapSoftkeyFillsMetrics() throws Exception {
        final MainWindow window = GuiTestSupport.startAtModeScreen();
        SystemMeasurementSettings system = SystemMeasurementSettings.instance();
        // Kept so the finally block can compare the live setting with the start value and press
        // Amp Cap once more when they differ.
        final int ampCap = system.getAmpCap().intValue();
        GuiTestSupport.softkey("Over Air");
        GuiTestSupport.softkey("CDMA Over Air");
        GuiTestSupport.waitFor("CDMA over air screen", () -> window.getCurrentScreen() instanceof CdmaOverAirScreen);
        final CdmaAnalyzer analyzer = ((CdmaOverAirScreen) window.getCurrentScreen()).analyzer;
        GuiTestSupport.waitFor("over-air measurement", () -> analyzer.getMeasurement() != null);
        // assertSame demands the identical object, not an equal copy, so the chart must be drawing
        // exactly what the analyzer holds.
        EventQueue.invokeAndWait(() -> {
            try {
                assertSame(analyzer.getMeasurement(),
                        GuiTestSupport.field(GuiTestSupport.field(analyzer, "topNChart"), "measurement"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        // Index 2 picks the third metrics table; its row 0, column 0 is the label and column 1 is
        // the value polled below.
        final TechnicolorTableModel capacity = (TechnicolorTableModel) GuiTestSupport.field(
                ((CdmaOverAirMetricsTable) analyzer.getMeasurementMetrics()).getMetricsTables()[2], "model");
        assertEquals(Text.Amp_Cap, capacity.getValueAt(0, 0));
        List<Command> sets = GuiTestSupport.record("set");
        try {
            // When the setting starts nonzero, one Amp Cap press empties the value; when it starts
            // at 0 no key is pressed and the wait below passes at once.
            if (ampCap != 0) {
                // Start from the blank amplifier capacity metrics.
                GuiTestSupport.softkey("Reset/ Display/ Amp Cap");
                GuiTestSupport.softkey("Amp Cap");
            }
            GuiTestSupport.waitFor("blank Amp Cap", () -> "".equals(capacity.getValueAt(0, 1)));
            if (ampCap == 0) {
                GuiTestSupport.softkey("Reset/ Display/ Amp Cap");
            }
            // Clearing earlier sets makes the next wait match only commands sent by the following
            // press.
            sets.clear();
            GuiTestSupport.softkey("Amp Cap");
            GuiTestSupport.waitFor("amp cap set", () -> new ArrayList<>(sets).stream().anyMatch(c -> "1".equals(c.getProperty("ampCapState"))));
            GuiTestSupport.waitFor("Amp Cap metric", () -> !"".equals(capacity.getValueAt(0, 1)));
        } finally {
            // Runs even when an assertion failed, so whichever branch ran, the setting is pressed
            // back when it no longer matches the saved start value.
            if (system.getAmpCap().intValue() != ampCap) {
                GuiTestSupport.softkey("Amp Cap");
            }
            GuiTestSupport.startAtModeScreen();
        }
    }
}
