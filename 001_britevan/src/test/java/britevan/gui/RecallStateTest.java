package britevan.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

import britevan.gui.mode.ModeScreen;
import britevan.gui.widgets.EListModel;
import britevan.measurement.Command;
import britevan.measurement.CommandListener;
import britevan.measurement.CommandProcessor;
import britevan.measurement.MeasurementFactory;
import britevan.measurement.SavedState;

/**
 * Recall State (Ctrl+F6) lists the saved states and sends `recall` with the chosen one;
 * Preset (F9) sends `recall` with none. A recall puts the GUI back into its startup sequence,
 * which the test set ends with startupComplete (the emulator answers `recall` with
 * startupInProcess, setActive and startupComplete): the startup splash, then the mode screen
 * loaded anew.
 */
public class RecallStateTest {

    @Test
    public void chosenStateAndPresetAreRecalledAndTheGuiStartsAgain() throws Exception {
        final MainWindow window = GuiTestSupport.startAtModeScreen();
        final Screen before = window.getCurrentScreen();
        final List<Command> recalls = GuiTestSupport.record("recall");
        // The screen shown when each startup event arrives: the splash loaded by the recall is
        // queued before anything that event leads to.
        final List<Screen> shownAtStartup = new Vector<>();
        // This listener runs on the command thread. Reading the screen through invokeLater waits
        // until the splash the recall queued has been shown.
        CommandListener listener = command -> {
            if ("startupInProcess".equals(command.getProperty("event"))) {
                EventQueue.invokeLater(() -> shownAtStartup.add(window.getCurrentScreen()));
            }
        };
        final CommandProcessor processor = MeasurementFactory.instance().getCommandProcessor();
        processor.addCommandListener("notifyEvent", listener);
        try {
            GuiTestSupport.ctrl(KeyEvent.VK_F6);
            GuiTestSupport.waitFor("state list", () -> window.getCurrentScreen() instanceof StateRecaller.StateRecallerScreen);
            // Every state the test set has, the read-only factory defaults too, sorted by name.
            EListModel states = (EListModel) GuiTestSupport.field(window.getCurrentScreen(), "listModel");
            List<String> names = new ArrayList<>();
            for (int i = 0; i < states.size(); i++) {
                names.add(((SavedState) states.getItem(i)).getName());
            }
            assertEquals(Arrays.asList("Coeur d'Alene spectrum analyzer", "Downtown Spokane at I-90 chan scan",
                    "FactoryDefaults", "Liberty Lake CDMA analyzer"), names);
            // The current state is selected.
            GuiTestSupport.softkey("Select");

            // Select takes the preselected current state, so the recall carries that state's name.
            GuiTestSupport.waitFor("recall sent", () -> recalls.size() == 1);
            assertEquals("Liberty Lake CDMA analyzer", recalls.get(0).getProperty("config"));
            // This also requires exactly one startupInProcess event. Without that, the mode screen
            // still showing from before the recall would satisfy the wait at once.
            GuiTestSupport.waitFor("startup complete and mode screen", () -> shownAtStartup.size() == 1
                    && processor.isStartupComplete() && window.getCurrentScreen() instanceof ModeScreen);
            // A different ModeScreen instance shows the mode screen was loaded anew rather than
            // kept.
            assertNotSame(before, window.getCurrentScreen());

            GuiTestSupport.key(KeyEvent.VK_F9);
            GuiTestSupport.waitFor("preset sent", () -> recalls.size() == 2);
            // Preset sends recall with no config property at all.
            assertNull(recalls.get(1).getProperty("config"));
            GuiTestSupport.waitFor("startup complete again", () -> shownAtStartup.size() == 2
                    && processor.isStartupComplete() && window.getCurrentScreen() instanceof ModeScreen);
        } finally {
            // The listener is removed even on failure, because the processor outlives this test
            // and would keep feeding the list.
            processor.removeCommandListener("notifyEvent", listener);
        }
        // The splash check runs here on the test thread, after every startup event has been
        // captured.
        for (Screen shown : shownAtStartup) {
            assertEquals("StartupSplashScreen", shown.getClass().getSimpleName());
        }
        // After pending events settle, the exact class must be ModeScreen, not the splash or some
        // other screen.
        GuiTestSupport.idle();
        assertEquals(ModeScreen.class, window.getCurrentScreen().getClass());
    }
}
