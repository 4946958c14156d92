package britevan.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;

import org.junit.Test;

import britevan.gui.html.HTMLHelpScreen;
import britevan.gui.html.HTMLRenderer;
import britevan.gui.menu.MenuItem;
import britevan.gui.mode.ModeScreen;

/**
 * Help (H) opens the help page of the screen's context (help/help.properties); Goto follows
 * its link to the contents, which Page Down scrolls; the link-down softkey selects the next link,
 * which the Goto softkey names and follows; Back returns to the page before and Exit Help to the
 * screen.
 */
public class HelpTest {

    @Test
    public void helpShowsTheContextPageScrollsFollowsLinksAndGoesBack() throws Exception {
        final MainWindow window = GuiTestSupport.startAtModeScreen();
        // The keyChar 'h' is sent along with VK_H.
        GuiTestSupport.key(KeyEvent.VK_H, 'h');
        GuiTestSupport.waitFor("help screen", () -> window.getCurrentScreen() instanceof HTMLHelpScreen);
        try {
            // The same renderer shows every help page, so this reference stays valid across links.
            final HTMLRenderer page = ((HTMLHelpScreen) window.getCurrentScreen()).getHTMLManager().getRenderer();
            // The selected link is set after the text loads, so both are waited for.
            GuiTestSupport.waitFor("mode page", () -> page.getText().contains("<h1>Mode Menu</h1>")
                    && page.getSelectedLinkPageCode() != null);
            // The left softkey back to the start page is named by its title from the first page on.
            assertEquals("Mode Menu", GuiTestSupport.labels().get(1));
            // Its one link, in the footer, to the contents.
            assertEquals(1, page.getLinkCount());
            assertEquals("contents", page.getSelectedLinkPageCode());

            GuiTestSupport.shift(KeyEvent.VK_F5); // Goto
            // The right softkeys are enabled once the new page is set up; index 1 signals that.
            GuiTestSupport.waitFor("contents page", () -> page.getText().contains("<h1>Help Contents</h1>")
                    && rightSoftkey(window, 1).isEnabled());
            // 17 topics and the footer's link back to the contents.
            assertEquals(18, page.getLinkCount());
            assertTrue(page.isScrollingRequired());
            assertEquals(0, page.getStartLine());

            GuiTestSupport.softkey("Page Down");
            // The enabled first right softkey shows the scroll has finished.
            GuiTestSupport.waitFor("scrolled", () -> page.getStartLine() > 0 && rightSoftkey(window, 0).isEnabled());
            assertTrue(page.isBottom());
            // The link selected after scrolling; link down must move one past it.
            final int selected = page.getSelectedHeadIndex();
            assertTrue(selected >= 0);

            GuiTestSupport.shift(KeyEvent.VK_F4); // link down
            GuiTestSupport.waitFor("next link", () -> page.getSelectedHeadIndex() == selected + 1);
            final String linkText = page.getSelectedLinkText();
            // The Goto softkey shows the selected link's text once the menu is updated.
            GuiTestSupport.waitFor("Goto names the link", () -> linkText.equals(rightSoftkey(window, 4).getBodyText()));

            GuiTestSupport.shift(KeyEvent.VK_F5); // Goto
            // The followed page's heading equals the link text.
            GuiTestSupport.waitFor("followed page", () -> page.getText().contains("<h1>" + linkText + "</h1>")
                    && rightSoftkey(window, 6).isEnabled());
            // Each newly opened page starts at the top.
            assertEquals(0, page.getStartLine());

            GuiTestSupport.softkey("Back");
            GuiTestSupport.waitFor("contents again", () -> page.getText().contains("<h1>Help Contents</h1>"));
        } finally {
            // Leaves help even on failure, so later tests start at the mode screen.
            GuiTestSupport.softkey("Exit Help");
            GuiTestSupport.waitFor("mode screen", () -> window.getCurrentScreen() instanceof ModeScreen);
        }
    }

    private static MenuItem rightSoftkey(MainWindow window, int index) {
        return window.getRightMenuPanel().getMenuItems()[index];
    }
}
