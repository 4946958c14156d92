package britevan.gui;

import static org.junit.Assert.assertEquals;

import java.awt.event.KeyEvent;

import org.junit.Test;

import britevan.gui.html.HTMLHelpScreen;
import britevan.gui.html.HTMLRenderer;
import britevan.gui.mode.ModeScreen;

/**
 * J20: Help (H) opens the help page of the screen's context (help/help.properties); its link
 * leads to the contents, Back returns to the page before and Exit Help to the screen. (Paging
 * and choosing links: html.HTMLScreenTest.)
 */
public class HelpTest {

    @Test
    public void helpShowsTheContextPageFollowsItsLinkAndGoesBack() throws Exception {
        final MainWindow window = GuiTestSupport.startAtModeScreen();
        GuiTestSupport.key(KeyEvent.VK_H, 'h');
        GuiTestSupport.waitFor("help screen", () -> window.getCurrentScreen() instanceof HTMLHelpScreen);
        try {
            final HTMLRenderer page = ((HTMLHelpScreen) window.getCurrentScreen()).getHTMLManager().getRenderer();
            GuiTestSupport.waitFor("mode page", () -> page.getText().contains("<h1>Mode Menu</h1>")
                    && page.getSelectedLinkPageCode() != null);
            // Its one link, in the footer, to the contents.
            assertEquals(1, page.getLinkCount());
            assertEquals("contents", page.getSelectedLinkPageCode());

            GuiTestSupport.shift(KeyEvent.VK_F5); // Goto
            GuiTestSupport.waitFor("contents page", () -> page.getText().contains("<h1>Help Contents</h1>"));

            GuiTestSupport.softkey("Back");
            GuiTestSupport.waitFor("mode page again", () -> page.getText().contains("<h1>Mode Menu</h1>"));
        } finally {
            GuiTestSupport.softkey("Exit Help");
            GuiTestSupport.waitFor("mode screen", () -> window.getCurrentScreen() instanceof ModeScreen);
        }
    }
}
