/*
 * Opens the W-CDMA analyzer and, on the event thread, compares the control-channel bar model
 * against the analyzer. The model must show the analyzer's own measurement, and its first bar must
 * equal the CPICH reading, adjusted for the current relative or absolute mode. Ref Level is then
 * pressed: a "reference" set to the other mode must be sent, and the bar units must switch. In
 * finally, Ref Level is pressed again if the mode still differs from the start.
 */
package britevan.gui.umts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import britevan.gui.GuiTestSupport;
import britevan.gui.MainWindow;
import britevan.measurement.Command;
import britevan.measurement.UMTSMeasurementSettings;
import britevan.measurement.umts.UMTSMeasurement;

/**
 * Mode > TX Analyzer > W-CDMA Analyzer charts the stub reader's control channels; the Ref
 * Level softkey sends its set and the control-channel bars turn between dB and dBm.
 */
public class UMTSScreenTest {

    @Test
    public void wcdmaAnalyzerChartsControlChannelsAndRefLevelSoftkeySwitchesUnits() throws Exception {
        final MainWindow window = GuiTestSupport.startAtModeScreen();
        GuiTestSupport.softkey("TX Analyzer");
        GuiTestSupport.softkey("W-CDMA (UMTS) Analyzer");
        GuiTestSupport.waitFor("W-CDMA screen", () -> window.getCurrentScreen() instanceof UMTSScreen);
        final UMTSAnalyzer analyzer = (UMTSAnalyzer) GuiTestSupport.field(window.getCurrentScreen(), "analyzer");
        GuiTestSupport.waitFor("W-CDMA measurement", () -> analyzer.getMeasurement() != null);
        final ControlChannelBarChartModel bars = (ControlChannelBarChartModel) GuiTestSupport.field(analyzer, "controlChannelModel");
        final UMTSMeasurementSettings settings = UMTSMeasurementSettings.instance();
        // The starting mode is read once; it chooses the expected bar value, the expected
        // reference code and whether to toggle back.
        final boolean relative = settings.isRelative();

        // The CPICH bar is the measurement's CPICH power, relative to its channel power in
        // relative mode.
        final Object[] shown = new Object[4];
        // The four values are read together on the event thread and compared afterwards on the
        // test thread; a failure here surfaces from invokeAndWait wrapped in an
        // InvocationTargetException.
        EventQueue.invokeAndWait(() -> {
            try {
                UMTSMeasurement m = (UMTSMeasurement) analyzer.getMeasurement();
                shown[0] = m;
                shown[1] = GuiTestSupport.field(bars, "measurement");
                int cpich = m.getIntegerReadingValue(UMTSMeasurement.CPICH);
                // In relative mode the bar is CPICH minus channel power: for example, a CPICH of
                // 30 and a channel power of 40 give −10. In absolute mode it is 30.
                shown[2] = relative ? cpich - m.getIntegerReadingValue(UMTSMeasurement.CHANNEL_POWER) : cpich;
                shown[3] = bars.getValue(0);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertSame(shown[0], shown[1]);
        assertEquals(shown[2], shown[3]);

        List<Command> sets = GuiTestSupport.record("set");
        // The softkey toggles the mode, so the expected code is the opposite one: REF_ABS when
        // starting relative, REF_REL otherwise.
        final String expected = Integer.toString(relative ? UMTSMeasurementSettings.REF_ABS : UMTSMeasurementSettings.REF_REL);
        try {
            GuiTestSupport.softkey("Level/ Location");
            GuiTestSupport.softkey("Ref Level");
            GuiTestSupport.waitFor("reference set", () -> new ArrayList<>(sets).stream().anyMatch(c -> expected.equals(c.getProperty("reference"))));
            GuiTestSupport.idle();
            // Leaving relative mode gives dBm bars; leaving absolute mode gives dB bars.
            assertEquals(relative ? "dBm" : "dB", bars.getValueUnits());
        } finally {
            // Toggles back only if the first press took effect, so a failed wait does not flip the
            // mode a second time.
            if (settings.isRelative() != relative) {
                GuiTestSupport.softkey("Ref Level");
            }
            GuiTestSupport.startAtModeScreen();
        }
    }
}
