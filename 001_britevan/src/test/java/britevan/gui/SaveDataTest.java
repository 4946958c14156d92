/*
 * Checks Save Data in two cases. On the channel scanner, the file on the card must hold UTF-16
 * lines: the file name, a heading, and level rows equal to those of some measurement the reader
 * delivered. On the mode screen, a not-supported message appears instead. A measurement listener
 * rebuilds the level rows in the file's own format. Any received measurement is accepted, because
 * which one the screen saved is not known. renderer and shownFilename are also used by
 * PrintScreenTest.
 */
package britevan.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

import britevan.gui.html.HTMLRenderer;
import britevan.gui.mode.ModeScreen;
import britevan.gui.spectrum.ChannelScannerScreen;
import britevan.measurement.ChannelScannerMeasurement;
import britevan.measurement.Measurement;
import britevan.measurement.MeasurementListener;
import britevan.measurement.MeasurementReader;
import britevan.measurement.MeasurementFactory;
import britevan.measurement.SystemMeasurementSettings;
import britevan.util.TextMessage;
import britevan.util.UIHelper;

/**
 * Save Data (Ctrl+F2) on a measurement screen writes the screen's readings, tab separated,
 * to the memory card the System save-data setup names (here the stand-in card of stubs/card),
 * which holds the file afterwards, and reports it; a screen without data says so.
 */
public class SaveDataTest {

    @Test
    public void channelScannerReadingsAreWrittenToTheCard() throws Exception {
        final MainWindow window = GuiTestSupport.startAtModeScreen();
        // The level rows each channel scanner measurement would give, as the analyzer writes them.
        final List<List<String>> levelRows = Collections.synchronizedList(new ArrayList<>());
        // Builds the expected rows for each measurement. Each channel power trace value is divided
        // by 1000 and passed to format with one decimal place. For example, a trace value of
        // -45230 becomes -45.23 before formatting, under the label "Channel 1 Level".
        MeasurementListener listener = new MeasurementListener() {
            public void measurementReceived(Measurement measurement) {
                ChannelScannerMeasurement m = (ChannelScannerMeasurement) measurement;
                List<String> rows = new ArrayList<>();
                for (int i = 0; i < m.getNumChannels(); i++) {
                    rows.add("Channel " + (i + 1) + " Level\t"
                            + UIHelper.format((float) m.getChannelPowerTrace()[i] / 1000.0f, 1) + "\tdBm");
                }
                levelRows.add(rows);
            }
        };
        MeasurementReader reader = MeasurementFactory.instance().getMeasurementReader();
        reader.addMeasurementListener(listener, ChannelScannerMeasurement.class);
        GuiTestSupport.insertCard();
        try {
            GuiTestSupport.softkey("Spectrum Analyzer/ Tools");
            GuiTestSupport.softkey("Channel Scanner");
            // Waits for at least two measurements, so the screen has received readings by the time
            // Save Data runs.
            GuiTestSupport.waitFor("channel scanner measuring",
                    () -> window.getCurrentScreen() instanceof ChannelScannerScreen && levelRows.size() > 1);

            GuiTestSupport.ctrl(KeyEvent.VK_F2);
            GuiTestSupport.waitFor("data saved", () -> window.getCurrentScreen() instanceof SaveDataMessageScreen
                    && TextMessage.MEDIA_DATA_SAVE_SUCCESS.equals(renderer(window).getText()));
            File file = new File(shownFilename(renderer(window)));

            // The card, mounted again, holds the file.
            int deviceType = SystemMeasurementSettings.instance().getDataDeviceType();
            // Mounting the card again gives its directory, which must be the saved file's parent.
            assertEquals(GuiTestSupport.mountCard(deviceType), file.getParentFile());
            List<String> rows;
            try {
                // The file is read as UTF-16. The card is unmounted in finally even if reading
                // throws.
                rows = Files.readAllLines(file.toPath(), StandardCharsets.UTF_16);
            } finally {
                GuiTestSupport.unmountCard(deviceType);
            }
            // The first row must be the file name and the third the heading.
            assertEquals(file.getName(), rows.get(0));
            assertEquals("Channel Scanner Data", rows.get(2));
            List<String> levels = rows.stream().filter(r -> r.matches("Channel \\d+ Level\t.*")).collect(Collectors.toList());
            // The file's level rows must equal one whole captured list, in order. Any list
            // received so far may match, since the saved screen could show any of them.
            assertTrue(levels + " among " + levelRows, levelRows.contains(levels));

            GuiTestSupport.softkey("Ok");
            GuiTestSupport.waitFor("back to the measurement", () -> window.getCurrentScreen() instanceof ChannelScannerScreen);
        } finally {
            reader.removeMeasurementListener(listener, ChannelScannerMeasurement.class);
            GuiTestSupport.removeCard();
            // Leaves the GUI on the mode screen so that the next test does not start on the
            // channel scanner.
            GuiTestSupport.startAtModeScreen();
        }
    }

    @Test
    public void modeScreenHasNoDataToSave() throws Exception {
        final MainWindow window = GuiTestSupport.startAtModeScreen();
        GuiTestSupport.ctrl(KeyEvent.VK_F2);
        GuiTestSupport.waitFor("message", () -> window.getCurrentScreen() instanceof MessageScreen);
        // The mode screen has no readings, so Save Data shows this text and writes no file.
        assertEquals(TextMessage.MEDIA_DATA_SAVE_NOT_SUPPORTED, renderer(window).getText());
        GuiTestSupport.softkey("Ok");
        GuiTestSupport.waitFor("mode screen", () -> window.getCurrentScreen() instanceof ModeScreen);
    }

    /**
     * The current screen must be a MessageScreen; any other screen makes the cast throw
     * ClassCastException.
     */
    static HTMLRenderer renderer(MainWindow window) {
        return ((MessageScreen) window.getCurrentScreen()).getHTMLRenderer();
    }

    /** The file name the message shows ($FILENAME$, in bold). */
    static String shownFilename(HTMLRenderer renderer) throws Exception {
        // Reads the renderer's private variables map and strips every tag, so "<b>a.txt</b>" gives
        // "a.txt".
        return ((String) ((Map) GuiTestSupport.field(renderer, "variables")).get("$FILENAME$")).replaceAll("<[^>]*>", "");
    }
}
