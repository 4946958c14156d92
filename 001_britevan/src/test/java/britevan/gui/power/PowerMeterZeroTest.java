package britevan.gui.power;

import static org.junit.Assert.assertSame;

import org.junit.Test;

import britevan.gui.GuiTestSupport;
import britevan.gui.MainWindow;
import britevan.gui.Screen;

/**
 * Zeroing waits for the test set's notifyEvent, which the emulator sends, and then returns to
 * the power meter.
 */
public class PowerMeterZeroTest {

    @Test
    public void zeroReturnsToPowerMeterWithoutFailureMessage() throws Exception {
        final MainWindow window = GuiTestSupport.startAtModeScreen();
        GuiTestSupport.softkey("Power Meter");
        GuiTestSupport.waitFor("power meter screen", () -> window.getCurrentScreen() instanceof PowerMeterScreen);
        // The screen object is kept so the test checks that zeroing returns to this same instance.
        final Screen powerMeter = window.getCurrentScreen();

        GuiTestSupport.softkey("Zero");
        GuiTestSupport.waitFor("zero prompt", () -> window.getCurrentScreen() instanceof PowerMeterModeScreen);
        // Continue starts zeroing, which waits for the test set's event.
        GuiTestSupport.softkey("Continue");
        // Without the event the prompt stays up for 90 s and then a failure message is pushed.
        GuiTestSupport.waitFor("back at power meter", () -> window.getCurrentScreen() == powerMeter, 5000);
        // The screen is checked again after the GUI goes idle, so a screen pushed late would still
        // fail the test.
        GuiTestSupport.idle();
        assertSame(powerMeter, window.getCurrentScreen());

        GuiTestSupport.startAtModeScreen();
    }
}
