package britevan.gui.cdma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import britevan.gui.DecibelStrategy;
import britevan.gui.GuiTestSupport;
import britevan.gui.MainWindow;
import britevan.gui.metrics.MetricsTable;
import britevan.gui.metrics.TechnicolorTableModel;
import britevan.measurement.Command;
import britevan.measurement.cdma.CdmaMeasurement;
import britevan.util.BitTwiddler;
import britevan.util.Text;

/**
 * Mode > TX Analyzer > CDMA Analyzer charts the stub reader's code-domain measurement and
 * fills the metrics table; the Codogram softkey sends its set and swaps the chart for the codogram.
 */
public class CdmaScreenTest {

    @Test
    public void cdmaAnalyzerShowsCodeDomainAndCodogramSoftkeySwitchesView() throws Exception {
        final MainWindow window = GuiTestSupport.startAtModeScreen();
        GuiTestSupport.softkey("TX Analyzer");
        GuiTestSupport.softkey("CDMA Analyzer");
        GuiTestSupport.waitFor("CDMA screen", () -> window.getCurrentScreen() instanceof CdmaScreen);
        final CdmaAnalyzer analyzer = ((CdmaScreen) window.getCurrentScreen()).analyzer;
        GuiTestSupport.waitFor("CDMA measurement", () -> analyzer.getMeasurement() != null);

        // Chart and metrics show the same measurement: the Chan Pwr metric is its channel power.
        final Object[] shown = new Object[4];
        EventQueue.invokeAndWait(() -> {
            try {
                CdmaMeasurement m = (CdmaMeasurement) analyzer.getMeasurement();
                shown[0] = m;
                // Each bar's number is the bit-reversed position where the bar starts.
                for (int i = 0, start = 0; i < m.getNumBars(); start += m.getChannelWidths()[i++]) {
                    assertEquals(BitTwiddler.rev7(start & 0x7F), m.getChannelNumbers()[i]);
                }
                shown[1] = GuiTestSupport.field(analyzer.getChart(), "measurement");
                shown[2] = new DecibelStrategy(1, true).formatWithUnits(m.getChannelPower(), new String[2])[0];
                MetricsTable powers = ((CdmaMetricsTable) analyzer.getMeasurementMetrics()).getMetricsTables()[1];
                TechnicolorTableModel model = (TechnicolorTableModel) GuiTestSupport.field(powers, "model");
                assertEquals(Text.Chan_Pwr, model.getValueAt(0, 0));
                shown[3] = model.getValueAt(0, 1);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertSame(shown[0], shown[1]);
        assertEquals(shown[2], shown[3]);

        List<Command> sets = GuiTestSupport.record("set");
        final boolean codogram = analyzer.measurementSettings.getCodogramEnabled().booleanValue();
        final String expected = codogram ? "0" : "1";
        try {
            GuiTestSupport.softkey("Display");
            GuiTestSupport.softkey("Codogram");
            GuiTestSupport.waitFor("codogram set", () -> new ArrayList<>(sets).stream().anyMatch(c -> expected.equals(c.getProperty("codogramEnabled"))));
            GuiTestSupport.idle();
            // The code-domain card shows exactly when the codogram is off.
            assertEquals(codogram, analyzer.getMainPane().isVisible());
        } finally {
            if (analyzer.measurementSettings.getCodogramEnabled().booleanValue() != codogram) {
                GuiTestSupport.softkey("Codogram");
            }
            GuiTestSupport.startAtModeScreen();
        }
    }
}
