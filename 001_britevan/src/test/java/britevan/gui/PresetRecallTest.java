package britevan.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

import britevan.gui.mode.ModeScreen;
import britevan.measurement.Command;
import britevan.measurement.CommandListener;
import britevan.measurement.MeasurementFactory;

/**
 * J17: after a recall the test set runs its startup sequence, which the emulator sends, so Preset
 * passes through the startup splash back to the mode screen.
 */
public class PresetRecallTest {

    @Test
    public void presetShowsSplashAndReturnsToModeScreen() throws Exception {
        final MainWindow window = GuiTestSupport.startAtModeScreen();
        List<Command> recalls = GuiTestSupport.record("recall");
        // The screen shown when the startup event arrives: the splash loaded by the recall is
        // queued before anything that event leads to.
        final List<Screen> shownAtStartup = new Vector<>();
        CommandListener listener = command -> {
            if ("startupInProcess".equals(command.getProperty("event"))) {
                EventQueue.invokeLater(() -> shownAtStartup.add(window.getCurrentScreen()));
            }
        };
        MeasurementFactory.instance().getCommandProcessor().addCommandListener("notifyEvent", listener);
        try {
            GuiTestSupport.key(KeyEvent.VK_F9);
            GuiTestSupport.waitFor("recall sent", () -> recalls.size() == 1);
            GuiTestSupport.waitFor("startup done", () -> !shownAtStartup.isEmpty()
                    && MeasurementFactory.instance().getCommandProcessor().isStartupComplete()
                    && window.getCurrentScreen() instanceof ModeScreen);
        } finally {
            MeasurementFactory.instance().getCommandProcessor().removeCommandListener("notifyEvent", listener);
        }
        assertEquals("StartupSplashScreen", shownAtStartup.get(0).getClass().getSimpleName());
        GuiTestSupport.idle();
        assertTrue(window.getCurrentScreen() instanceof ModeScreen);
    }
}
