package britevan.gui.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;

import org.junit.Test;

import britevan.gui.GuiTestSupport;
import britevan.gui.MainWindow;
import britevan.gui.menu.MenuItem;
import britevan.gui.mode.ModeScreen;

/**
 * The HTML widget as help builds it: the renderer lays out a page of links, Page Down scrolls it,
 * the link-down softkey selects the next link (the Goto softkey names it) and Goto follows it.
 */
public class HTMLScreenTest {

    @Test
    public void helpContentsScrollSelectNextLinkAndFollowIt() throws Exception {
        final MainWindow window = GuiTestSupport.startAtModeScreen();
        GuiTestSupport.key(KeyEvent.VK_H, 'h');
        GuiTestSupport.waitFor("help screen", () -> window.getCurrentScreen() instanceof HTMLHelpScreen);
        try {
            final HTMLRenderer renderer = ((HTMLHelpScreen) window.getCurrentScreen()).getHTMLManager().getRenderer();
            GuiTestSupport.waitFor("help page", () -> renderer.getLinkCount() > 0);

            GuiTestSupport.softkey("Help Contents");
            GuiTestSupport.waitFor("contents page", () -> renderer.getText().contains("<h1>Help Contents</h1>")
                    && rightSoftkey(window, 1).isEnabled());
            // 17 topics and the footer's link back to the contents.
            assertEquals(18, renderer.getLinkCount());
            assertTrue(renderer.isScrollingRequired());
            assertEquals(0, renderer.getStartLine());

            GuiTestSupport.softkey("Page Down");
            GuiTestSupport.waitFor("scrolled", () -> renderer.getStartLine() > 0 && rightSoftkey(window, 0).isEnabled());
            assertTrue(renderer.isBottom());
            final int selected = renderer.getSelectedHeadIndex();
            assertTrue(selected >= 0);

            GuiTestSupport.shift(KeyEvent.VK_F4); // link down
            GuiTestSupport.waitFor("next link", () -> renderer.getSelectedHeadIndex() == selected + 1);
            final String linkText = renderer.getSelectedLinkText();
            GuiTestSupport.waitFor("Goto names the link", () -> linkText.equals(rightSoftkey(window, 4).getBodyText()));

            GuiTestSupport.shift(KeyEvent.VK_F5); // Goto
            GuiTestSupport.waitFor("followed page", () -> renderer.getText().contains("<h1>" + linkText + "</h1>")
                    && rightSoftkey(window, 6).isEnabled());
            assertEquals(0, renderer.getStartLine());
        } finally {
            GuiTestSupport.softkey("Exit Help");
            GuiTestSupport.waitFor("mode screen", () -> window.getCurrentScreen() instanceof ModeScreen);
        }
    }

    private static MenuItem rightSoftkey(MainWindow window, int index) {
        return window.getRightMenuPanel().getMenuItems()[index];
    }
}
