/*
 * Drives the adjacent channel power screen through the shared main window and checks it against a
 * packet from ACPMeasurementGenerator. openAcp walks the softkeys from the mode screen and waits
 * until the analyzer holds a measurement. onEventThread runs the assertions on the AWT event
 * thread, where the analyzer's measurement and chart are set. bars and column reach the chart's
 * bar model and a metrics column's table model through private fields. Each test starts from
 * startAtModeScreen and goes back there, and the settings it changes (power limits, format type,
 * channel standard) are stepped back to their starting values so later tests find them as before.
 */
package britevan.gui.acp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import britevan.gui.GuiTestSupport;
import britevan.gui.MainWindow;
import britevan.gui.analyzer.BasicBarChartModel;
import britevan.gui.analyzer.TraceAnalyzer;
import britevan.gui.metrics.MetricsTable;
import britevan.gui.metrics.TechnicolorTableModel;
import britevan.measurement.ACPMeasurement;
import britevan.measurement.ACPMeasurementGenerator;
import britevan.measurement.ACPMeasurementSettings;
import britevan.measurement.Command;
import britevan.measurement.DisplayGlobalMeasurementSettings;
import britevan.measurement.ListActuator;
import britevan.util.chanstd.Band;

/**
 * The adjacent channel power screen shows the stub generator's packet as bars (low adjacent
 * channels, center, high adjacent channels) and metrics; power limits colour both, and a format
 * picked from the ACP format list is sent, labels the bars and stays when the channel standard
 * changes.
 */
public class ACPScreenTest {

    private static ACPAnalyzer openAcp(final MainWindow window) throws Exception {
        GuiTestSupport.softkey("Spectrum Analyzer/ Tools");
        GuiTestSupport.softkey("Adjacent Channel Power");
        // The wait needs both the ACP screen and a non-null measurement, so callers can read the
        // measurement and its bars at once.
        GuiTestSupport.waitFor("ACP measurement", () -> window.getCurrentScreen() instanceof ACPScreen
                && ((ACPScreen) window.getCurrentScreen()).getTraceAnalyzer().getMeasurement() != null);
        return (ACPAnalyzer) ((ACPScreen) window.getCurrentScreen()).getTraceAnalyzer();
    }

    /** Runs on the event thread, which sets the analyzer's measurement, and passes errors on. */
    private interface Check {
        void run() throws Exception;
    }

    /**
     * invokeAndWait blocks until the check has run. A checked exception is wrapped in
     * AssertionError because Runnable cannot throw it, and anything thrown on the event thread
     * comes back to the caller through invokeAndWait's InvocationTargetException, failing the
     * test.
     */
    private static void onEventThread(Check check) throws Exception {
        EventQueue.invokeAndWait(() -> {
            try {
                check.run();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    private static BasicBarChartModel bars(TraceAnalyzer analyzer) throws Exception {
        // Reads the analyzer's private field "chart", then that chart's private field "model", so
        // the test depends on both field names.
        return (BasicBarChartModel) GuiTestSupport.field(GuiTestSupport.field(analyzer, "chart"), "model");
    }

    /** The label/value/units table of one metrics column. */
    private static TechnicolorTableModel column(ACPAnalyzer analyzer, int column) throws Exception {
        // Column 0 holds the low adjacent channels and column 2 the high ones, as the values
        // checked below show.
        MetricsTable table = ((ACPMetrics) analyzer.getMeasurementMetrics()).getMetricsTables()[column];
        return (TechnicolorTableModel) GuiTestSupport.field(table, "model");
    }

    /**
     * The expected packet comes from a new generator, so the test relies on the generator giving
     * the same payload to the screen and to this test.
     */
    @Test
    public void barsAndMetricsShowThePacketAndLimitsColourThem() throws Exception {
        MainWindow window = GuiTestSupport.startAtModeScreen();
        final ACPAnalyzer analyzer = openAcp(window);
        final ACPMeasurement expected =
                ACPMeasurement.unpack(new ACPMeasurementGenerator().generatePayloadDataInputStream());
        onEventThread(() -> {
            ACPMeasurement shown = (ACPMeasurement) analyzer.getMeasurement();
            // The metrics are checked to share the analyzer's measurement instance, not a copy.
            assertSame(shown, ((ACPMetrics) analyzer.getMeasurementMetrics()).getMeasurement());
            int[] trace = expected.getTrace();
            assertArrayEquals(trace, shown.getTrace());
            BasicBarChartModel bars = bars(analyzer);
            // One bar per trace point: the values read back from the bar model must equal the
            // trace element for element, which also makes their counts equal.
            int[] values = new int[bars.getNumBars()];
            for (int i = 0; i < values.length; i++) {
                values[i] = bars.getValue(i);
            }
            assertArrayEquals(trace, values);
            // The generator's adjacent channel powers are 1..5 dB below and 6..10 dB above.
            TechnicolorTableModel low = column(analyzer, 0);
            // Row 0 of the low column reads "ACP 1 Low", 1.0 dBc, and row 2 reads 3.0, the third
            // channel below. Row 2 of column 2 reads 8.0, that is 6 + 2, the third channel above.
            assertEquals("ACP 1 Low", low.getValueAt(0, 0));
            assertEquals("1.0", low.getValueAt(0, 1));
            assertEquals("dBc", low.getValueAt(0, 2));
            assertEquals("3.0", low.getValueAt(2, 1));
            assertEquals("8.0", column(analyzer, 2).getValueAt(2, 1));
        });

        // With limits of 0 dBm and 0 dB every channel is above its high limit.
        ACPMeasurementSettings settings = ACPMeasurementSettings.instance();
        // Recording starts before the limits menu opens, so the set carrying powerLimitsToggle is
        // caught whichever press sends it.
        List<Command> sets = GuiTestSupport.record("set");
        GuiTestSupport.softkey("Setup");
        GuiTestSupport.softkey("Limits");
        GuiTestSupport.softkey("Power Limits");
        // The first Power Limits press may leave the toggle at another value; at most two more
        // presses are tried until it reads 1.
        for (int i = 0; i < 2 && settings.getPowerLimitsToggle().intValue() != 1; i++) {
            GuiTestSupport.softkey("Power Limits");
        }
        // The recorded list is copied before streaming, because it may still grow while the wait
        // polls it.
        GuiTestSupport.waitFor("limits on sent", () -> new ArrayList<>(sets).stream()
                .anyMatch(c -> "1".equals(c.getProperty("powerLimitsToggle"))));
        onEventThread(() -> {
            BasicBarChartModel bars = bars(analyzer);
            for (int i = 0; i < bars.getNumBars(); i++) {
                // With the limits on, every bar and the first metric value (row 0, column 1) take
                // Limits.darkRed.
                assertEquals("bar " + i, Limits.darkRed, bars.getColor(i));
            }
            assertEquals(Limits.darkRed, column(analyzer, 0).getColorAt(0, 1));
        });
        // One more press turns the limits off, and bar 0 goes back to Limits.darkBlue.
        GuiTestSupport.softkey("Power Limits");
        GuiTestSupport.waitFor("limits off", () -> settings.getPowerLimitsToggle().intValue() == 0);
        onEventThread(() -> assertEquals(Limits.darkBlue, (Color) bars(analyzer).getColor(0)));
        GuiTestSupport.startAtModeScreen();
    }

    @Test
    public void formatFromTheListIsSentAndLabelsTheBars() throws Exception {
        MainWindow window = GuiTestSupport.startAtModeScreen();
        final ACPAnalyzer analyzer = openAcp(window);
        ACPMeasurementSettings settings = ACPMeasurementSettings.instance();
        GuiTestSupport.softkey("ACP Format");
        // Format Type steps Chan, List, Cust.
        for (int i = 0; i < 3 && settings.getFormatType().intValue() != 1; i++) {
            GuiTestSupport.softkey("Format Type");
        }
        // Recording starts once the format type is List, so lastSent below sees the sets that
        // follow the selection.
        List<Command> sets = GuiTestSupport.record("set");
        GuiTestSupport.softkey("Format List");
        // Moves the highlight one entry per key press from the current formatList index to GSM's:
        // for example, from index 2 to index 5 takes three VK_DOWN presses. Only one of the two
        // loops runs any steps.
        for (int i = settings.getFormatList().intValue(); i < ACPFormats.GSM.intValue(); i++) {
            GuiTestSupport.key(KeyEvent.VK_DOWN);
        }
        for (int i = settings.getFormatList().intValue(); i > ACPFormats.GSM.intValue(); i--) {
            GuiTestSupport.key(KeyEvent.VK_UP);
        }
        GuiTestSupport.softkey("Select");
        // Waits until the last value sent for each of five properties matches GSM: selectedFormat
        // its index, priChanWidth its center bandwidth, adjChOffset its center-to-adjacent step,
        // adjChStep its adjacent-to-adjacent step and adjChCount its number of adjacent channels.
        GuiTestSupport.waitFor("format sent", () -> String.valueOf(ACPFormats.GSM.intValue()).equals(GuiTestSupport.lastSent(sets, "selectedFormat"))
                && String.valueOf(ACPFormats.GSM.getCenterChanBandwidth()).equals(GuiTestSupport.lastSent(sets, "priChanWidth"))
                && String.valueOf(ACPFormats.GSM.getCenterToAdjacentStepSize()).equals(GuiTestSupport.lastSent(sets, "adjChOffset"))
                && String.valueOf(ACPFormats.GSM.getAdjacentToAdjacentStepSize()).equals(GuiTestSupport.lastSent(sets, "adjChStep"))
                && String.valueOf(ACPFormats.GSM.getNumAdjacentChannels()).equals(GuiTestSupport.lastSent(sets, "adjChCount")));

        // Bars next to the center channel are labelled with the format's offsets.
        GuiTestSupport.waitFor("labels follow", () -> {
            // Array slots let the event-thread lambda hand the labels back to this thread.
            final String[] labels = new String[2];
            try {
                onEventThread(() -> {
                    BasicBarChartModel bars = bars(analyzer);
                    // With n low bars, one center bar and n high bars, center is n. center + 1 is
                    // the first high channel, labelled "+" and 200000 Hz, and center - 2 is the
                    // second low channel, labelled "-" and 400000 Hz, both formatted by
                    // freqStrategy.
                    int center = bars.getNumBars() / 2;
                    labels[0] = bars.getLabel(center + 1);
                    labels[1] = bars.getLabel(center - 2);
                });
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return ("+" + TraceAnalyzer.freqStrategy.format(200000)).equals(labels[0])
                    && ("-" + TraceAnalyzer.freqStrategy.format(400000)).equals(labels[1]);
        });

        // A channel standard whose band has another format leaves the listed format as it is.
        final ListActuator chanStd = DisplayGlobalMeasurementSettings.instance().getChanStd();
        // Kept so the channel standard can be restored after the check.
        final int standard = chanStd.intValue();
        int other = 0;
        // Scans band indices from 0 for the first band whose ACP format is not GSM.
        while (Band.getBandByIndex(other).getACPFormat().intValue() == ACPFormats.GSM.intValue()) {
            other++;
        }
        final int otherStandard = other;
        // The new standard is sent on the event thread, and idle lets its effects settle before
        // the checks.
        EventQueue.invokeAndWait(() -> chanStd.send(otherStandard));
        GuiTestSupport.idle();
        // Both the listed format and the last priChanWidth sent stay GSM's: changing the standard
        // sends no other width.
        assertEquals(ACPFormats.GSM.intValue(), settings.getFormatList().intValue());
        assertEquals(String.valueOf(ACPFormats.GSM.getCenterChanBandwidth()), GuiTestSupport.lastSent(sets, "priChanWidth"));
        EventQueue.invokeAndWait(() -> chanStd.send(standard));

        // Back to the channel standard's format.
        for (int i = 0; i < 3 && settings.getFormatType().intValue() != 0; i++) {
            // Format type 0 is Chan; up to three presses cover any starting type.
            GuiTestSupport.softkey("Format Type");
        }
        GuiTestSupport.startAtModeScreen();
    }

}
