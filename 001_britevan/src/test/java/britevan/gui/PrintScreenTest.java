package britevan.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.Test;

import britevan.gui.mode.ModeScreen;
import britevan.measurement.SystemMeasurementSettings;
import britevan.util.TextMessage;

/**
 * Print Screen (P) reads the display from the frame buffer (here the stand-in of
 * stubs/framebuffer) and writes it as a PNG, through FileSystemHelper and the Jimi stand-in, to
 * the memory card the System print-screen setup names (here the stand-in card of stubs/card),
 * and reports the file name.
 */
public class PrintScreenTest {

    @Test
    public void displayIsWrittenToTheCardAsPng() throws Exception {
        final MainWindow window = GuiTestSupport.startAtModeScreen();
        GuiTestSupport.insertCard();
        Process frameBuffer = GuiTestSupport.startFrameBuffer();
        try {
            GuiTestSupport.key(KeyEvent.VK_P, 'p');
            GuiTestSupport.waitFor("screen saved", () -> window.getCurrentScreen() instanceof PrintScreenMessageScreen
                    && TextMessage.MEDIA_SCREEN_SAVE_SUCCESS.equals(SaveDataTest.renderer(window).getText()));
            File file = new File(SaveDataTest.shownFilename(SaveDataTest.renderer(window)));
            // The message screen pads the saved image with a band of this height above and below
            // the display, so both the height check and the sampled rows depend on it.
            int band = (Integer) GuiTestSupport.field(window.getCurrentScreen(), "verticalPadding");

            int deviceType = SystemMeasurementSettings.instance().getScreenDeviceType();
            assertEquals(GuiTestSupport.mountCard(deviceType), file.getParentFile());
            BufferedImage image;
            // The card is unmounted in the finally block, so a failed read does not leave it
            // mounted for later tests.
            try {
                image = ImageIO.read(file);
            } finally {
                GuiTestSupport.unmountCard(deviceType);
            }
            // The display, with a band above for the file name and one below for the logo.
            assertEquals(window.getWidth(), image.getWidth());
            assertEquals(window.getHeight() + 2 * band, image.getHeight());
            Set<Integer> colours = new HashSet<>();
            // This samples every fourth pixel of the display rows only, skipping the file-name and
            // logo bands. More than two colours means real screen content was captured, not a
            // blank or two-tone frame.
            for (int y = band; y < band + window.getHeight(); y += 4) {
                for (int x = 0; x < image.getWidth(); x += 4) {
                    colours.add(image.getRGB(x, y));
                }
            }
            assertTrue(colours.toString(), colours.size() > 2);

            GuiTestSupport.softkey("Ok");
            GuiTestSupport.waitFor("mode screen", () -> window.getCurrentScreen() instanceof ModeScreen);
        } finally {
            // The frame-buffer process is stopped and the card removed even when an assertion
            // fails.
            GuiTestSupport.stopFrameBuffer(frameBuffer);
            GuiTestSupport.removeCard();
        }
    }
}
