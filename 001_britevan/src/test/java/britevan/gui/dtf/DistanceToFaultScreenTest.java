/*
 * Opens distance to fault from the mode screen and reaches the screen's analyzer by a reflective
 * field read. On the event thread it checks that the line chart holds the analyzer's measurement
 * and that the metrics rows show the first fault's return loss and distance, with a peak indicator
 * in row 0. It then moves the cable list one step with the softkeys and waits for a set carrying
 * the new cable under the type's key together with a cable velocity. It also checks the menu text.
 * The finally block steps back the other way when the selection changed.
 */
package britevan.gui.dtf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import britevan.gui.DecibelStrategy;
import britevan.gui.DistanceStrategy;
import britevan.gui.GuiTestSupport;
import britevan.gui.MainWindow;
import britevan.measurement.Command;
import britevan.measurement.DistanceToFaultMeasurement;
import britevan.measurement.DtfMeasurementSettings;
import britevan.measurement.ListActuator;
import britevan.measurement.PeakFinder;

/**
 * Mode > Antenna/Cable > Distance To Fault traces the stub reader's return loss over
 * distance and lists its worst faults; picking a cable from the cable list sends the cable and its
 * velocity and attenuation.
 */
public class DistanceToFaultScreenTest {

    @Test
    public void dtfShowsFaultsAndCableListSendsCable() throws Exception {
        final MainWindow window = GuiTestSupport.startAtModeScreen();
        GuiTestSupport.softkey("Antenna/ Cable");
        GuiTestSupport.softkey("Distance To Fault");
        GuiTestSupport.waitFor("DTF screen", () -> window.getCurrentScreen() instanceof DistanceToFaultScreen);
        final DistanceToFaultAnalyzer analyzer = (DistanceToFaultAnalyzer) GuiTestSupport.field(window.getCurrentScreen(), "analyzer");
        GuiTestSupport.waitFor("DTF measurement", () -> analyzer.getMeasurement() != null);

        // The chart traces the measurement; the metrics mark the worst fault and give its return
        // loss and distance.
        final Object[] shown = new Object[7];
        EventQueue.invokeAndWait(() -> {
            try {
                DistanceToFaultMeasurement m = (DistanceToFaultMeasurement) analyzer.getMeasurement();
                shown[0] = m;
                shown[1] = GuiTestSupport.field(GuiTestSupport.field(analyzer, "lineChart"), "measurement");
                PeakFinder faults = m.createFaultFinder();
                // The fault finder must report at least one peak, or reading peak 0 below would
                // have nothing behind it.
                assertTrue(faults.getNumPeaks() > 0);
                // Peak 0's x value is a distance; it is mapped back to a trace index to read the
                // return loss that the metrics must show.
                long distance = faults.getPeakXValue(0);
                shown[2] = new DecibelStrategy(1).format(m.getTrace()[m.getIndexForXValue(distance)]);
                shown[3] = DistanceStrategy.instance().format(distance);
                DtfMetrics.DtfMetricsModel model = (DtfMetrics.DtfMetricsModel) GuiTestSupport.field(analyzer.getMeasurementMetrics(), "model");
                // Row 1 holds the return loss text, row 2 the distance text, and row 0 the
                // indicator object.
                shown[4] = model.getValueAt(1, 1);
                shown[5] = model.getValueAt(2, 1);
                shown[6] = model.getValueAt(0, 1);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertSame(shown[0], shown[1]);
        assertEquals(shown[2], shown[4]);
        assertEquals(shown[3], shown[5]);
        assertTrue(shown[6] instanceof PeakIndicator);

        DtfMeasurementSettings settings = DtfMeasurementSettings.instance();
        final int type = settings.getCableType().intValue();
        assertNotEquals("a custom cable has no list", 0, type);
        // Type 1 uses the RG list, and every other nonzero type uses the HLX list.
        final ListActuator cables = type == 1 ? settings.getRgCableList() : settings.getHlxCableList();
        final int before = cables.getSelectedValueIndex();
        List<Command> sets = GuiTestSupport.record("set");
        try {
            GuiTestSupport.softkey("Cable Type");
            GuiTestSupport.softkey("Select Cable");
            // At index 0 the key goes down and elsewhere it goes up, so either way the cursor
            // lands on a neighbouring entry.
            GuiTestSupport.key(before == 0 ? KeyEvent.VK_DOWN : KeyEvent.VK_UP);
            GuiTestSupport.softkey("Select");
            // The settings key is the base key with the type appended; for example, type 1 gives
            // KEY_DTF_CABLE_KEY followed by "1".
            final String key = DtfMeasurementSettings.KEY_DTF_CABLE_KEY + type;
            // Read after Select, so it is the newly chosen cable's value, turned into the decimal
            // string the set command carries.
            final String cable = String.valueOf(cables.getSelectedValue().intValue());
            assertNotEquals(before, cables.getSelectedValueIndex());
            // Both conditions are checked over all recorded sets, so the cable and the
            // cableVelocity may arrive in separate commands.
            GuiTestSupport.waitFor("cable sent", () -> new ArrayList<>(sets).stream()
                    .anyMatch(c -> cable.equals(c.getProperty(key)))
                    && new ArrayList<>(sets).stream().anyMatch(c -> c.getProperty("cableVelocity") != null));
            // The second right-menu item must show the list's current text.
            assertEquals(cables.toString(), window.getRightMenuPanel().getMenuItems()[1].getBodyText());
        } finally {
            // Undone only when the selection moved, using the opposite key to the one pressed
            // above so the list returns to its starting index.
            if (cables.getSelectedValueIndex() != before) {
                GuiTestSupport.softkey("Select Cable");
                GuiTestSupport.key(before == 0 ? KeyEvent.VK_UP : KeyEvent.VK_DOWN);
                GuiTestSupport.softkey("Select");
            }
            GuiTestSupport.startAtModeScreen();
        }
    }
}
