/*
 * Checks both ways of naming a saved state. A typed name is sent with save as soon as Ok is
 * pressed, and the GUI returns to the mode screen. A name picked from the existing states first
 * brings up an overwrite prompt naming it, and save is sent only after Yes. Each test records save
 * commands before pressing Ctrl+F3, so the list starts empty.
 */
package britevan.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import britevan.gui.html.HTMLRenderer;
import britevan.gui.menu.AlphaEditScreen;
import britevan.gui.menu.ListScreen;
import britevan.gui.mode.ModeScreen;
import britevan.measurement.Command;
import britevan.util.TextMessage;

/**
 * Save State (Ctrl+F3) takes a name in the alpha editor, or one chosen from the test set's
 * writable states, and sends `save` with it; a name that exists is saved only after the user
 * confirms overwriting it.
 */
public class SaveStateTest {

    @Test
    public void typedNameIsSaved() throws Exception {
        final MainWindow window = GuiTestSupport.startAtModeScreen();
        final List<Command> saves = GuiTestSupport.record("save");

        GuiTestSupport.ctrl(KeyEvent.VK_F3);
        GuiTestSupport.waitFor("name editor", () -> window.getCurrentScreen() instanceof AlphaEditScreen);
        // Clear empties whatever name the editor opens with, so the value is just the two typed
        // digits.
        GuiTestSupport.softkey("Clear");
        GuiTestSupport.key(KeyEvent.VK_4, '4');
        GuiTestSupport.key(KeyEvent.VK_2, '2');
        GuiTestSupport.softkey("Ok");

        GuiTestSupport.waitFor("save sent", () -> saves.size() == 1);
        // The name travels in the config property; "42" shows both digits arrived in order.
        assertEquals("42", saves.get(0).getProperty("config"));
        assertTrue(window.getCurrentScreen() instanceof ModeScreen);
    }

    @Test
    public void existingNameIsSavedOnlyAfterConfirmingTheOverwrite() throws Exception {
        final MainWindow window = GuiTestSupport.startAtModeScreen();
        final List<Command> saves = GuiTestSupport.record("save");
        final String name = "Downtown Spokane at I-90 chan scan";

        GuiTestSupport.ctrl(KeyEvent.VK_F3);
        GuiTestSupport.waitFor("name editor", () -> window.getCurrentScreen() instanceof AlphaEditScreen);
        GuiTestSupport.softkey("Select name from existing save states");
        GuiTestSupport.waitFor("state list", () -> window.getCurrentScreen() instanceof ListScreen);
        // The writable states, sorted, with the current one ("Liberty Lake ...") selected.
        GuiTestSupport.key(KeyEvent.VK_UP);
        GuiTestSupport.softkey("Select");
        // The picked name is copied back into the editor; waiting on getValue confirms this before
        // Ok.
        GuiTestSupport.waitFor("name taken", () -> window.getCurrentScreen() instanceof AlphaEditScreen
                && name.equals(((AlphaEditScreen) window.getCurrentScreen()).getValue()));
        GuiTestSupport.softkey("Ok");

        GuiTestSupport.waitFor("overwrite prompt", () -> window.getCurrentScreen() instanceof MessageScreen);
        HTMLRenderer prompt = ((MessageScreen) window.getCurrentScreen()).getHTMLRenderer();
        assertEquals(TextMessage.SCREEN_SYSTEM_SETTINGS_SAVE_CONFIRM, prompt.getText());
        // The prompt's $SETTINGS$ variable holds the name that would be overwritten.
        assertEquals(name, ((Map) GuiTestSupport.field(prompt, "variables")).get("$SETTINGS$"));
        // Nothing is sent while the prompt is open.
        assertTrue(saves.isEmpty());
        GuiTestSupport.softkey("Yes");

        GuiTestSupport.waitFor("save sent", () -> saves.size() == 1);
        assertEquals(name, saves.get(0).getProperty("config"));
        GuiTestSupport.waitFor("mode screen", () -> window.getCurrentScreen() instanceof ModeScreen);
    }
}
