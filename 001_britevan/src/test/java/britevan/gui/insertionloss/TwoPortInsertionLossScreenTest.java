/*
 * Opens two-port insertion loss and checks that the chart holds the analyzer's measurement and
 * that the first metrics label shows its average loss. It then stores that average with Store As
 * RF IN Loss. It waits for a set whose stashingatten equals the average, then checks that the
 * stashing-in-loss actuator holds the same number and that the fifth right-menu item shows the
 * actuator's text. The finally block writes back the earlier value on the event thread.
 */
package britevan.gui.insertionloss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import britevan.gui.DynamicLabel;
import britevan.gui.GuiTestSupport;
import britevan.gui.MainWindow;
import britevan.measurement.Command;
import britevan.measurement.DisplayGlobalMeasurementSettings;
import britevan.measurement.LongActuator;
import britevan.measurement.TwoPortInsertionLossMeasurement;
import britevan.util.UIHelper;

/**
 * Mode > Antenna/Cable > Two Port Insertion Loss traces the stub reader's loss and shows its
 * average; Store As RF IN Loss stores that average, sends it and shows it on the RF IN Loss key.
 */
public class TwoPortInsertionLossScreenTest {

    @Test
    public void twoPortShowsLossTraceAndStoresAverageAsRfInLoss() throws Exception {
        final MainWindow window = GuiTestSupport.startAtModeScreen();
        GuiTestSupport.softkey("Antenna/ Cable");
        GuiTestSupport.softkey("Two Port Insertion Loss");
        GuiTestSupport.waitFor("two-port screen", () -> window.getCurrentScreen() instanceof TwoPortInsertionLossScreen);
        final TwoPortInsertionLossAnalyzer analyzer = (TwoPortInsertionLossAnalyzer) GuiTestSupport.field(window.getCurrentScreen(), "analyzer");
        GuiTestSupport.waitFor("two-port measurement", () -> analyzer.getMeasurement() != null);

        // The chart traces the measurement and the metrics show its average loss.
        final Object[] shown = new Object[4];
        EventQueue.invokeAndWait(() -> {
            try {
                TwoPortInsertionLossMeasurement m = (TwoPortInsertionLossMeasurement) analyzer.getMeasurement();
                shown[0] = m;
                shown[1] = GuiTestSupport.field(GuiTestSupport.field(analyzer, "lineChart"), "measurement");
                // 1e3 turns thousandths of a dB into dB, so 1500 becomes 1.5 before formatting
                // with 2.
                shown[2] = UIHelper.format(m.getAverageInsertionLoss() / 1e3, 2) + " dB";
                InsertionLossMetrics metrics = (InsertionLossMetrics) analyzer.getMeasurementMetrics();
                shown[3] = ((DynamicLabel) metrics.getLabels().elementAt(0)).getText();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertSame(shown[0], shown[1]);
        assertEquals(shown[2], shown[3]);

        LongActuator stash = DisplayGlobalMeasurementSettings.instance().getStashingInLoss();
        // Saved so the finally block can put the earlier stored loss back.
        long before = stash.longValue();
        List<Command> sets = GuiTestSupport.record("set");
        try {
            GuiTestSupport.softkey("Store As");
            GuiTestSupport.softkey("Store As RF IN Loss");
            // The average is compared as its raw long string, not as formatted dB, because that is
            // how the set command and the actuator carry it.
            final String stored = String.valueOf(((TwoPortInsertionLossMeasurement) analyzer.getMeasurement()).getAverageInsertionLoss());
            GuiTestSupport.waitFor("stored loss sent", () -> new ArrayList<>(sets).stream()
                    .anyMatch(c -> stored.equals(c.getProperty("stashingatten"))));
            GuiTestSupport.idle();
            assertEquals(stored, String.valueOf(stash.longValue()));
            // Index 4, the fifth right-menu item, is the RF IN Loss key.
            assertEquals(stash.toString(), window.getRightMenuPanel().getMenuItems()[4].getBodyText());
        } finally {
            // Restores the value by setting the actuator directly on the event thread rather than
            // through softkeys.
            EventQueue.invokeAndWait(() -> stash.setValue(before));
            GuiTestSupport.startAtModeScreen();
        }
    }
}
