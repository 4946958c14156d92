/*
 * Opens one-port insertion loss and checks on the event thread that the line chart holds the
 * analyzer's measurement and that the first metrics label shows its average loss. It then turns
 * the current marker to Normal with the Type softkey and waits for a set with mkrMode0 equal to 1.
 * It also waits for the marker label to read as marker 1 in dB. The finally block presses Type
 * until the mode reads 0, at most three times, and returns to the mode screen.
 */
package britevan.gui.insertionloss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

import britevan.gui.DynamicLabel;
import britevan.gui.GuiTestSupport;
import britevan.gui.MainWindow;
import britevan.gui.marker.MarkerButtonFactory;
import britevan.measurement.Command;
import britevan.measurement.ListActuator;
import britevan.measurement.OnePortInsertionLossMeasurement;
import britevan.util.Text;
import britevan.util.UIHelper;

/**
 * Mode > Antenna/Cable > One Port Insertion Loss traces the stub reader's loss and shows its
 * average; the marker Type softkey sends the marker's mode and the marker readout appears.
 */
public class OnePortInsertionLossScreenTest {

    @Test
    public void onePortShowsLossTraceAndMarkerTypeSoftkeyShowsReadout() throws Exception {
        final MainWindow window = GuiTestSupport.startAtModeScreen();
        GuiTestSupport.softkey("Antenna/ Cable");
        GuiTestSupport.softkey("One Port Insertion Loss");
        GuiTestSupport.waitFor("one-port screen", () -> window.getCurrentScreen() instanceof OnePortInsertionLossScreen);
        final OnePortInsertionLossAnalyzer analyzer = (OnePortInsertionLossAnalyzer) GuiTestSupport.field(window.getCurrentScreen(), "analyzer");
        GuiTestSupport.waitFor("one-port measurement", () -> analyzer.getMeasurement() != null);

        final Object[] shown = new Object[4];
        EventQueue.invokeAndWait(() -> {
            try {
                OnePortInsertionLossMeasurement m = (OnePortInsertionLossMeasurement) analyzer.getMeasurement();
                shown[0] = m;
                shown[1] = GuiTestSupport.field(GuiTestSupport.field(analyzer, "lineChart"), "measurement");
                // The average is held in thousandths of a dB, so 2500 becomes 2.5 before being
                // formatted with 2 and given a " dB" suffix.
                shown[2] = UIHelper.format(m.getAverageInsertionLoss() / 1000.0, 2) + " dB";
                InsertionLossMetrics metrics = (InsertionLossMetrics) analyzer.getMeasurementMetrics();
                shown[3] = ((DynamicLabel) metrics.getLabels().elementAt(0)).getText();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertSame(shown[0], shown[1]);
        assertEquals(shown[2], shown[3]);

        MarkerButtonFactory markers = (MarkerButtonFactory) GuiTestSupport.field(window.getCurrentScreen(), "markerButtonFactory");
        // The current marker's mode actuator; its int value stops both press loops below.
        final ListActuator mode = markers.getCurrentMarker().getModel().getMode();
        // The readout is found by the name "marker" among the analyzer's labels rather than by
        // position.
        final DynamicLabel readout = DynamicLabel.getNamedLabel((Vector) GuiTestSupport.field(analyzer, "labels"), "marker");
        List<Command> sets = GuiTestSupport.record("set");
        try {
            GuiTestSupport.softkey("Marker");
            // Off, Normal, Delta: pressed on to Normal.
            int presses = 0;
            // The do-while presses at least once and stops at mode 1 or when presses reaches 3:
            // the first press leaves presses at 1, the second at 2, and the third at 3, which ends
            // the loop.
            do {
                GuiTestSupport.softkey("Type");
            } while (mode.intValue() != 1 && ++presses < 3);
            // Any recorded set with mkrMode0 of 1 passes, whichever press sent it.
            GuiTestSupport.waitFor("marker mode set", () -> new ArrayList<>(sets).stream()
                    .anyMatch(c -> "1".equals(c.getProperty("mkrMode0"))));
            // The readout must begin with the MKR text and "1: "; the next assert passes that text
            // as its failure message.
            GuiTestSupport.waitFor("marker readout", () -> readout.getText().startsWith(Text.MKR + "1: "));
            assertTrue(readout.getText(), readout.getText().endsWith(" dB"));
        } finally {
            // At most three presses are made, each made only while the mode still reads nonzero,
            // so the loop ends even if 0 is never reached.
            for (int i = 0; i < 3 && mode.intValue() != 0; i++) {
                GuiTestSupport.softkey("Type");
            }
            GuiTestSupport.startAtModeScreen();
        }
    }
}
