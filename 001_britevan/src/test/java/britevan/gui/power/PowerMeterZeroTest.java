package britevan.gui.power;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.EventQueue;

import javax.swing.Timer;

import org.junit.Test;

import britevan.gui.BorderedProgressIndicator;
import britevan.gui.DefaultProgressIndicator;
import britevan.gui.GuiTestSupport;
import britevan.gui.MainWindow;
import britevan.gui.Screen;
import britevan.util.Text;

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
        final Screen powerMeter = window.getCurrentScreen();

        GuiTestSupport.softkey("Zero");
        GuiTestSupport.waitFor("zero prompt", () -> window.getCurrentScreen() instanceof PowerMeterModeScreen);
        GuiTestSupport.softkey("Continue");
        // Without the event the prompt stays up for 90 s and then a failure message is pushed.
        GuiTestSupport.waitFor("back at power meter", () -> window.getCurrentScreen() == powerMeter, 5000);
        GuiTestSupport.idle();
        assertSame(powerMeter, window.getCurrentScreen());

        GuiTestSupport.startAtModeScreen();
    }

    /**
     * The zero prompt's progress indicator stops its timer when another display replaces it,
     * and runs again when it is shown again.
     */
    @Test
    public void progressIndicatorRunsOnlyWhileInstalled() throws Exception {
        final MainWindow window = GuiTestSupport.startAtModeScreen();
        final DefaultProgressIndicator indicator = new DefaultProgressIndicator(new String[] {"Zeroing", Text.One_moment_please});
        final BorderedProgressIndicator display = new BorderedProgressIndicator(indicator);
        final Component previous = window.getInstalledDisplay();
        Timer timer = (Timer) GuiTestSupport.field(GuiTestSupport.field(indicator, "timer"), "timer");
        try {
            EventQueue.invokeAndWait(() -> window.installDisplay(display));
            assertTrue(timer.isRunning());
            EventQueue.invokeAndWait(() -> window.installDisplay(previous));
            assertFalse(timer.isRunning());
            EventQueue.invokeAndWait(() -> window.installDisplay(display));
            assertTrue(timer.isRunning());
        } finally {
            EventQueue.invokeAndWait(() -> window.installDisplay(previous));
        }
    }
}
