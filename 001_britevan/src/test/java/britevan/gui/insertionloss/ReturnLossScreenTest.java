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
import britevan.measurement.LongActuator;
import britevan.measurement.ReturnLossMeasurement;
import britevan.measurement.ReturnLossMeasurementSettings;
import britevan.util.UIHelper;

/**
 * J11: Mode > Antenna/Cable > Return Loss traces the stub reader's return loss and shows its best
 * and worst points; Autoscale sends the reference level and scale it picks and the chart takes
 * them.
 */
public class ReturnLossScreenTest {

    @Test
    public void returnLossShowsTraceAndAutoscaleSetsChartRange() throws Exception {
        final MainWindow window = GuiTestSupport.startAtModeScreen();
        GuiTestSupport.softkey("Antenna/ Cable");
        GuiTestSupport.softkey("Return Loss");
        GuiTestSupport.waitFor("return loss screen", () -> window.getCurrentScreen() instanceof ReturnLossScreen);
        final ReturnLossAnalyzer analyzer = (ReturnLossAnalyzer) GuiTestSupport.field(window.getCurrentScreen(), "analyzer");
        GuiTestSupport.waitFor("return loss measurement", () -> analyzer.getMeasurement() != null);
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
                shown[3] = ((DynamicLabel) metrics.getLabels().elementAt(4)).getText();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertSame(shown[0], shown[1]);
        assertEquals(shown[2], shown[3]);

        final LongActuator refLevel = ReturnLossMeasurementSettings.instance().getRefLevel();
        final LongActuator scaleDiv = ReturnLossMeasurementSettings.instance().getScaleDiv();
        final long ref = refLevel.longValue();
        final long scale = scaleDiv.longValue();
        List<Command> sets = GuiTestSupport.record("set");
        try {
            GuiTestSupport.softkey("Level/ Location");
            GuiTestSupport.softkey("Autoscale");
            GuiTestSupport.waitFor("autoscale sent", () -> new ArrayList<>(sets).stream()
                    .anyMatch(c -> String.valueOf(refLevel.longValue()).equals(c.getProperty("dbReferenceLevel")))
                    && new ArrayList<>(sets).stream()
                    .anyMatch(c -> String.valueOf(scaleDiv.longValue()).equals(c.getProperty("dbScaleDiv"))));
            GuiTestSupport.idle();
            assertEquals(refLevel.intValue(), GuiTestSupport.field(chart, "yTop"));
            assertEquals(refLevel.intValue() + 10 * scaleDiv.intValue(), GuiTestSupport.field(chart, "yBottom"));
        } finally {
            EventQueue.invokeAndWait(() -> {
                refLevel.send(ref);
                scaleDiv.send(scale);
            });
            GuiTestSupport.startAtModeScreen();
        }
    }
}
