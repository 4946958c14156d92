/*
 * Three tests drive the spectrum analyzer screen against the stub generator's fixed trace. One
 * checks that the chart draws the same trace as a fresh unpack of the generator's payload and that
 * Autoscale sends a reference level and a scale division. Another checks that the peak markers
 * land on the first and last trace maxima. The third checks that a single sweep holds the shown
 * measurement until Continuous. openSpectrum is the shared path from the mode screen, shown
 * samples the chart's measurement on the event thread, and containsSet searches a recorded command
 * list under its lock. Each test returns to the mode screen, and settings it changed are sent back
 * to their defaults.
 */
package britevan.gui.spectrum;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.awt.EventQueue;
import java.util.List;

import org.junit.Test;

import britevan.gui.GuiTestSupport;
import britevan.gui.MainWindow;
import britevan.gui.analyzer.TraceChart;
import britevan.gui.marker.Marker;
import britevan.measurement.Command;
import britevan.measurement.SpectrumMeasurement;
import britevan.measurement.SpectrumMeasurementGenerator;
import britevan.measurement.SpectrumMeasurementSettings;
import britevan.util.Text;

/**
 * The spectrum analyzer shows the stub generator's known trace (flat 0 dBm with 50 dBm
 * peaks at points 5 and 254) on the chart, Autoscale, markers to the peaks and single sweep.
 */
public class SpectrumScreenTest {

    /** Mode > Spectrum Analyzer/Tools > Spectrum Analyzer, until the analyzer shows a trace. */
    static SpectrumAnalyzer openSpectrum(final MainWindow window) throws Exception {
        GuiTestSupport.softkey("Spectrum Analyzer/ Tools");
        GuiTestSupport.softkey("Spectrum Analyzer");
        GuiTestSupport.waitFor("spectrum trace", () -> window.getCurrentScreen() instanceof SpectrumScreen
                && ((SpectrumScreen) window.getCurrentScreen()).getTraceAnalyzer().getMeasurement() != null);
        SpectrumAnalyzer analyzer = (SpectrumAnalyzer) ((SpectrumScreen) window.getCurrentScreen()).getTraceAnalyzer();
        // The analyzer must also be the window's installed display, not only the screen's analyzer
        // object.
        assertSame(analyzer, window.getInstalledDisplay());
        return analyzer;
    }

    /** The measurement the chart draws, read on the event thread that sets it. */
    private static SpectrumMeasurement shown(SpectrumAnalyzer analyzer) throws Exception {
        // A one-element array carries the result out of the event-thread lambda.
        final SpectrumMeasurement[] shown = new SpectrumMeasurement[1];
        EventQueue.invokeAndWait(() -> {
            try {
                TraceChart chart = (TraceChart) GuiTestSupport.field(analyzer, "chart");
                // Fails if the chart draws anything other than the analyzer's current measurement.
                assertSame(analyzer.getMeasurement(), GuiTestSupport.field(chart, "measurement"));
                shown[0] = (SpectrumMeasurement) analyzer.getMeasurement();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        return shown[0];
    }

    @Test
    public void chartShowsGeneratorTraceAndAutoscaleSetsLevel() throws Exception {
        MainWindow window = GuiTestSupport.startAtModeScreen();
        SpectrumAnalyzer analyzer = openSpectrum(window);
        // This relies on the generator producing the same trace on every run, as the class comment
        // states, so a newly generated packet is a valid reference.
        SpectrumMeasurement expected =
                SpectrumMeasurement.unpack(new SpectrumMeasurementGenerator().generatePayloadDataInputStream());
        assertArrayEquals(expected.getTrace(), shown(analyzer).getTrace());

        List<Command> sets = GuiTestSupport.record("set");
        GuiTestSupport.softkey("Level/ Location");
        GuiTestSupport.softkey("Autoscale");
        // Trace from 0 to 50000: 8 divisions of 6250, rounded up to 7000, with one spare above.
        GuiTestSupport.waitFor("level sets", () -> containsSet(sets, "dbReferenceLevel", 57000)
                && containsSet(sets, "dbScaleDiv", 7000));
        TraceChart chart = (TraceChart) GuiTestSupport.field(analyzer, "chart");
        // The chart spans ten divisions of 7000 below the reference: yTop 57000, yBottom 57000 −
        // 70000 = −13000.
        GuiTestSupport.waitFor("chart range follows", () -> {
            try {
                return Integer.valueOf(57000).equals(GuiTestSupport.field(chart, "yTop"))
                        && Integer.valueOf(57000 - 70000).equals(GuiTestSupport.field(chart, "yBottom"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Back to the settings' defaults for the tests after this one.
        SpectrumMeasurementSettings.instance().getRefLevel().send(20000);
        SpectrumMeasurementSettings.instance().getScaleDiv().send(10000);
        GuiTestSupport.startAtModeScreen();
    }

    @Test
    public void markerToPeakAndNextPeakReadTheTraceMaxima() throws Exception {
        MainWindow window = GuiTestSupport.startAtModeScreen();
        SpectrumAnalyzer analyzer = openSpectrum(window);
        GuiTestSupport.softkey("Marker");
        Marker marker = analyzer.getMarkerButtonFactory().getCurrentMarker();
        GuiTestSupport.waitFor("marker type enabled", () -> GuiTestSupport.labels().contains("Type"));
        // Type steps Off, Normal, Delta.
        for (int i = 0; i < 3 && marker.getMarkerModel().getMode().intValue() != 1; i++) {
            GuiTestSupport.softkey("Type");
        }
        // At most three presses cover one full cycle of the three types, so this fails only if
        // mode 1 is never reached.
        assertEquals(1, marker.getMarkerModel().getMode().intValue());

        List<Command> sets = GuiTestSupport.record("set");
        GuiTestSupport.softkey("Marker To Peak");
        SpectrumMeasurement m = shown(analyzer);
        int[] trace = m.getTrace();
        // Finds the trace maximum, then the first and last index that hold it. With the
        // generator's trace both peaks are 50000, so first is 5 and last is 254.
        int max = Integer.MIN_VALUE;
        for (int i = 0; i < trace.length; i++) {
            max = Math.max(max, trace[i]);
        }
        int first = -1;
        int last = -1;
        for (int i = 0; i < trace.length; i++) {
            if (trace[i] == max) {
                last = i;
                // first is set only on the first match; last is updated on every match.
                first = first < 0 ? i : first;
            }
        }
        long firstX = m.getXValueForIndex(first);
        assertEquals(firstX, marker.getAbsoluteValue());
        // The description is Text.MKR, the marker number "1", then the x and y values, each
        // formatted by the analyzer's axis strategies.
        assertEquals(Text.MKR + "1: " + analyzer.getXAxisStrategy().format(firstX) + ", "
                + analyzer.getYAxisNormalStrategy().format(max), marker.getDescription());
        // Marker 1 is sent as the property mkr0XValue, with the x value as a decimal string.
        GuiTestSupport.waitFor("marker set", () -> containsSet(sets, "mkr0XValue", firstX));

        // The second peak sits next to the trace's last point.
        GuiTestSupport.softkey("Marker To Next Peak");
        // The next peak equals the last maximum only because this trace has exactly two equal
        // maxima; a third peak would need another index.
        long lastX = m.getXValueForIndex(last);
        assertEquals(lastX, marker.getAbsoluteValue());
        GuiTestSupport.waitFor("marker set", () -> containsSet(sets, "mkr0XValue", lastX));

        // Steps Type back to mode 0, so later tests start with the marker off.
        for (int i = 0; i < 3 && marker.getMarkerModel().getMode().intValue() != 0; i++) {
            GuiTestSupport.softkey("Type");
        }
        GuiTestSupport.startAtModeScreen();
    }

    /**
     * Holds the list's lock while iterating, because commands may still be added while it runs. A
     * command matches when the property's string equals the decimal form of the value.
     */
    private static boolean containsSet(List<Command> sets, String key, long value) {
        synchronized (sets) {
            for (Command c : sets) {
                if (String.valueOf(value).equals(c.getProperty(key))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Single sends `single` and the trace shown stops changing; Continuous sends `resume` and it changes again. */
    @Test
    public void singleSweepHoldsTheTraceUntilContinuous() throws Exception {
        MainWindow window = GuiTestSupport.startAtModeScreen();
        SpectrumAnalyzer analyzer = openSpectrum(window);
        // Recording starts before the softkeys, so exactly one single command is expected.
        List<Command> singles = GuiTestSupport.record("single");
        GuiTestSupport.softkey("Average/ Sweep");
        GuiTestSupport.softkey("Single");
        GuiTestSupport.waitFor("single sent", () -> singles.size() == 1);
        // A 10-second deadline for the trace to settle; without it a trace that keeps changing
        // would loop forever.
        long end = System.currentTimeMillis() + 10000;
        SpectrumMeasurement held;
        SpectrumMeasurement later = shown(analyzer);
        // Samples every 700 ms and compares consecutive samples by identity. The trace counts as
        // held once the chart keeps the same measurement object across one interval.
        do {
            held = later;
            Thread.sleep(700);
            later = shown(analyzer);
        } while (later != held && System.currentTimeMillis() < end);
        assertSame("trace still changing", held, later);

        List<Command> resumes = GuiTestSupport.record("resume");
        GuiTestSupport.softkey("Continuous");
        GuiTestSupport.waitFor("resume sent", () -> resumes.size() == 1);
        // A final copy of the held measurement for the wait lambda.
        final SpectrumMeasurement single = held;
        GuiTestSupport.waitFor("trace changing again", () -> {
            try {
                return shown(analyzer) != single;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        GuiTestSupport.startAtModeScreen();
    }
}
