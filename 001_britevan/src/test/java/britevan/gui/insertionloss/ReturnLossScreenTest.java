/*
 * Opens return loss from the mode screen and reaches the analyzer and its line chart by reflective
 * field reads. On the event thread it checks that the chart holds the very measurement the
 * analyzer has. It also checks that the fifth metrics label shows the measurement's MAX_PT_LOSS
 * reading, passed through formatFixed with 1 and given a " dB" suffix. It then goes back to the
 * mode screen.
 */
package britevan.gui.insertionloss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.awt.EventQueue;

import org.junit.Test;

import britevan.gui.DynamicLabel;
import britevan.gui.GuiTestSupport;
import britevan.gui.MainWindow;
import britevan.measurement.ReturnLossMeasurement;
import britevan.util.UIHelper;

/**
 * Mode > Antenna/Cable > Return Loss traces the stub reader's return loss and shows its best
 * and worst points.
 */
public class ReturnLossScreenTest {

    @Test
    public void returnLossShowsTraceAndWorstPoint() throws Exception {
        final MainWindow window = GuiTestSupport.startAtModeScreen();
        GuiTestSupport.softkey("Antenna/ Cable");
        GuiTestSupport.softkey("Return Loss");
        GuiTestSupport.waitFor("return loss screen", () -> window.getCurrentScreen() instanceof ReturnLossScreen);
        final ReturnLossAnalyzer analyzer = (ReturnLossAnalyzer) GuiTestSupport.field(window.getCurrentScreen(), "analyzer");
        GuiTestSupport.waitFor("return loss measurement", () -> analyzer.getMeasurement() != null);
        // The chart is looked up once, outside the event thread; only its measurement field is
        // read inside.
        final Object chart = GuiTestSupport.field(analyzer, "lineChart");

        // The worst return loss in the metrics is the measurement's.
        final Object[] shown = new Object[4];
        EventQueue.invokeAndWait(() -> {
            try {
                ReturnLossMeasurement m = (ReturnLossMeasurement) analyzer.getMeasurement();
                shown[0] = m;
                shown[1] = GuiTestSupport.field(chart, "measurement");
                shown[2] = UIHelper.formatFixed(m.getIntegerReadingValue(ReturnLossMeasurement.MAX_PT_LOSS), 1) + " dB";
                ReturnLossMetrics metrics = (ReturnLossMetrics) analyzer.getMeasurementMetrics();
                // Index 4 is the label compared with the formatted MAX_PT_LOSS reading.
                shown[3] = ((DynamicLabel) metrics.getLabels().elementAt(4)).getText();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertSame(shown[0], shown[1]);
        assertEquals(shown[2], shown[3]);

        // Returning to the mode screen gives the next test the same starting point.
        GuiTestSupport.startAtModeScreen();
    }
}
