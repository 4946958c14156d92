package britevan.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import britevan.gui.mode.ModeScreen;
import britevan.gui.widgets.EListModel;
import britevan.measurement.Command;
import britevan.measurement.CommandProcessor;
import britevan.measurement.MeasurementFactory;
import britevan.measurement.SavedState;

/**
 * J17: Recall State (Ctrl+F6) lists the saved states and sends `recall` with the chosen one. The
 * recall puts the GUI back into its startup sequence, which the test set ends with
 * startupComplete (the emulator answers `recall` with startupInProcess, setActive and
 * startupComplete), and the mode screen is loaded anew. (Preset, F9: PresetRecallTest.)
 */
public class RecallStateTest {

    @Test
    public void chosenStateIsRecalledAndTheGuiStartsAgain() throws Exception {
        final MainWindow window = GuiTestSupport.startAtModeScreen();
        final Screen before = window.getCurrentScreen();
        final List<Command> recalls = GuiTestSupport.record("recall");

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

        GuiTestSupport.waitFor("recall sent", () -> recalls.size() == 1);
        assertEquals("Liberty Lake CDMA analyzer", recalls.get(0).getProperty("config"));
        final CommandProcessor processor = MeasurementFactory.instance().getCommandProcessor();
        GuiTestSupport.waitFor("startup complete and mode screen", () -> processor.isStartupComplete()
                && window.getCurrentScreen() instanceof ModeScreen);
        assertNotSame(before, window.getCurrentScreen());
    }
}
