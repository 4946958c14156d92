/*
 * Opens the channel scanner while a listener on the shared measurement reader stores each
 * ChannelScannerMeasurement packet's channel powers as a string. On the event thread, it checks
 * that the chart draws the analyzer's current measurement, with one slot per configured channel,
 * and that those powers match one of the recorded packets. It then switches to list scan mode if
 * needed and inserts a row through the frequency list screen. The sent chFreqList and the
 * settings' channel list must equal the old list with the band's default channel placed second. At
 * the end the old list is sent back.
 */
package britevan.gui.spectrum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import britevan.gui.GuiTestSupport;
import britevan.gui.MainWindow;
import britevan.gui.menu.FreqChanListScreen;
import britevan.measurement.ChannelScannerMeasurement;
import britevan.measurement.ChannelScannerMeasurementSettings;
import britevan.measurement.Command;
import britevan.measurement.MeasurementFactory;
import britevan.measurement.MeasurementListener;
import britevan.measurement.MeasurementReader;
import britevan.measurement.StringActuator;
import britevan.util.chanstd.Band;

/**
 * The channel scanner's bar chart shows the channel powers of the stub generator's packets,
 * and a row inserted in the frequency list (FreqChanListScreen) is sent as the new channel list.
 */
public class ChannelScannerScreenTest {

    @Test
    public void barsShowChannelPowersAndInsertedRowIsSent() throws Exception {
        final MainWindow window = GuiTestSupport.startAtModeScreen();
        // Synchronized because the listener adds strings while the test thread later searches and
        // prints the list.
        final List<String> packets = Collections.synchronizedList(new ArrayList<>());
        MeasurementListener listener = m -> {
            ChannelScannerMeasurement c = (ChannelScannerMeasurement) m;
            // copyOf cuts or zero-pads the trace to exactly getNumChannels entries, so packet
            // strings and the chart's string are built the same way and compare as plain strings.
            packets.add(Arrays.toString(Arrays.copyOf(c.getChannelPowerTrace(), c.getNumChannels())));
        };
        MeasurementReader reader = MeasurementFactory.instance().getMeasurementReader();
        reader.addMeasurementListener(listener, ChannelScannerMeasurement.class);
        // One-element arrays let the event-thread lambda hand results back, since captured locals
        // must be effectively final.
        final ChannelScannerAnalyzer[] analyzer = new ChannelScannerAnalyzer[1];
        final String[] bars = new String[1];
        try {
            GuiTestSupport.softkey("Spectrum Analyzer/ Tools");
            GuiTestSupport.softkey("Channel Scanner");
            // Waits until the scanner is current and its analyzer holds a measurement; before then
            // the chart has nothing to compare.
            GuiTestSupport.waitFor("channel powers", () -> window.getCurrentScreen() instanceof ChannelScannerScreen
                    && ((ChannelScannerScreen) window.getCurrentScreen()).getTraceAnalyzer().getMeasurement() != null);
            analyzer[0] = (ChannelScannerAnalyzer) ((ChannelScannerScreen) window.getCurrentScreen()).getTraceAnalyzer();
            // The chart's measurement, the analyzer's measurement and the bar string are all read
            // in one event-thread task, so they describe the same state.
            EventQueue.invokeAndWait(() -> {
                try {
                    ChannelScannerChart chart = (ChannelScannerChart) GuiTestSupport.field(analyzer[0], "chart");
                    ChannelScannerMeasurement shown = (ChannelScannerMeasurement) GuiTestSupport.field(chart, "measurement");
                    assertSame(analyzer[0].getMeasurement(), shown);
                    assertEquals(ChannelScannerMeasurementSettings.instance().getNumChans().intValue(), chart.getSlotCount());
                    bars[0] = Arrays.toString(Arrays.copyOf(shown.getChannelPowerTrace(), shown.getNumChannels()));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
        } finally {
            // Removed in finally so a failed wait does not leave the listener on the shared reader
            // for later tests.
            reader.removeMeasurementListener(listener, ChannelScannerMeasurement.class);
        }
        assertTrue(bars[0] + " among " + packets, packets.contains(bars[0]));

        ChannelScannerMeasurementSettings settings = ChannelScannerMeasurementSettings.instance();
        // Inserting a row works on the scan list, so one press of Scan Mode is made only when the
        // mode is not SCANTYPE_LIST.
        if (settings.getScanMode().intValue() != ChannelScannerMeasurement.SCANTYPE_LIST) {
            GuiTestSupport.softkey("Scan Mode");
        }
        StringActuator channelList = settings.getChannelList();
        // The old list is kept as a string both for building the expected list and for restoring
        // it at the end.
        String before = channelList.toString();
        List<Command> sets = GuiTestSupport.record("set");
        GuiTestSupport.softkey("Freq/Chan");
        GuiTestSupport.softkey("List");
        GuiTestSupport.waitFor("list screen", () -> window.getCurrentScreen() instanceof FreqChanListScreen);
        GuiTestSupport.softkey("Insert Row");
        GuiTestSupport.softkey("Ok");
        GuiTestSupport.waitFor("back to the scanner", () -> window.getCurrentScreen() instanceof ChannelScannerScreen);
        // The stream runs over a copy, so commands still being recorded do not disturb the
        // iteration.
        GuiTestSupport.waitFor("list sent", () -> new ArrayList<>(sets).stream().anyMatch(c -> c.getProperty("chFreqList") != null));

        // The new row follows the first one: the band's default channel, in the list's 100 Hz units.
        List<String> expected = new ArrayList<>(Arrays.asList(before.split(" ")));
        // The default channel's center frequency in Hz is divided by 100 and added at index 1. For
        // example, a list "A B" becomes "A X B" with X = frequency / 100.
        long inserted = Band.getCurrentBand(ChannelScannerScreen.BAND_SELECTOR).getDefaultChannel().getCenterFrequency();
        expected.add(1, String.valueOf(inserted / 100));
        // get() cannot fail here, because the wait above has already seen a chFreqList command.
        String sent = new ArrayList<>(sets).stream().filter(c -> c.getProperty("chFreqList") != null).findFirst().get().getProperty("chFreqList");
        assertEquals(String.join(" ", expected), sent);
        assertEquals(sent, channelList.toString());

        // Restores the list on the test set, so later tests start with the old channels.
        channelList.setValue(before);
        channelList.send();
        GuiTestSupport.startAtModeScreen();
    }
}
