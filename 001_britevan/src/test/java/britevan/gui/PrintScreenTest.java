package britevan.gui;

import static org.junit.Assert.assertEquals;

import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

import britevan.gui.mode.ModeScreen;
import britevan.measurement.SystemMeasurementSettings;
import britevan.util.TextMessage;

/**
 * J19: Print Screen (P) captures the window and writes it as a PNG, through FileSystemHelper and
 * the Jimi stand-in, to the memory card the System print-screen setup names (here the stand-in
 * card of stubs/card), and reports the file name.
 */
public class PrintScreenTest {

    @Test
    public void windowIsWrittenToTheCardAsPng() throws Exception {
        final MainWindow window = GuiTestSupport.startAtModeScreen();
        GuiTestSupport.insertCard();
        File file = null;
        try {
            GuiTestSupport.key(KeyEvent.VK_P, 'p');
            GuiTestSupport.waitFor("screen saved", () -> window.getCurrentScreen() instanceof PrintScreenMessageScreen
                    && TextMessage.MEDIA_SCREEN_SAVE_SUCCESS.equals(SaveDataTest.renderer(window).getText()));
            file = new File(SaveDataTest.shownFilename(SaveDataTest.renderer(window)));
            assertEquals(SaveDataTest.cardDirectory(SystemMeasurementSettings.instance().getScreenDeviceType()),
                    file.getParentFile());

            // The window, with a band above for the file name and one below for the logo.
            BufferedImage image = ImageIO.read(file);
            int band = (Integer) GuiTestSupport.field(window.getCurrentScreen(), "verticalPadding");
            assertEquals(window.getWidth(), image.getWidth());
            assertEquals(window.getHeight() + 2 * band, image.getHeight());

            GuiTestSupport.softkey("Ok");
            GuiTestSupport.waitFor("mode screen", () -> window.getCurrentScreen() instanceof ModeScreen);
        } finally {
            if (file != null) {
                file.delete();
            }
            GuiTestSupport.removeCard();
        }
    }
}
