/*
 * Drives the shared stub GUI with key events to reach the Extras menu, then checks that Tetris and
 * Nibbles each start a game and open their high-score page. Both games go through the same steps:
 * New Game, a state check by reflection, the high-score round trip, and Quit. The test ends on the
 * mode screen.
 */
package britevan.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;

import org.junit.Test;

import britevan.gui.mode.ModeScreen;

/**
 * The hidden seventh right softkey of the Spectrum Analyzer/Tools menu, pressed three times,
 * opens the Extras menu; Tetris and Nibbles start a game and show their high-score lists (loaded
 * from the test set's "system" settings).
 */
public class ExtrasGamesTest {

    @Test
    public void tetrisAndNibblesStartAndShowTheirHighScores() throws Exception {
        final MainWindow window = GuiTestSupport.startAtModeScreen();
        try {
            GuiTestSupport.softkey("Spectrum Analyzer/ Tools");
            // The first two Shift+F7 presses must not reveal Tetris yet; only the third does, so
            // the test checks the exact number of presses.
            GuiTestSupport.shift(KeyEvent.VK_F7);
            GuiTestSupport.shift(KeyEvent.VK_F7);
            assertFalse(GuiTestSupport.labels().contains("Tetris"));
            GuiTestSupport.shift(KeyEvent.VK_F7);
            assertTrue(GuiTestSupport.labels().contains("Tetris"));

            GuiTestSupport.softkey("Tetris");
            GuiTestSupport.waitFor("tetris", () -> window.getCurrentScreen().getClass().getSimpleName().equals("TetrisScreen"));
            GuiTestSupport.softkey("New Game");
            // The game object is fetched once, and the wait then polls its activePiece field until
            // a piece is in play.
            final Object tetris = GuiTestSupport.field(window.getCurrentScreen(), "game");
            GuiTestSupport.waitFor("falling piece", () -> field(tetris, "activePiece") != null);
            assertEquals(1, field(tetris, "gameState")); // playing
            showsHighScores(window, "Tetris");
            GuiTestSupport.softkey("Quit");

            GuiTestSupport.softkey("Nibbles");
            GuiTestSupport.waitFor("nibbles", () -> window.getCurrentScreen().getClass().getSimpleName().equals("SnakeScreen"));
            GuiTestSupport.softkey("New Game");
            // Nibbles keeps its state in a separate object, whose own state field is read right
            // after New Game, without waiting.
            final Object state = GuiTestSupport.field(window.getCurrentScreen(), "gameState");
            assertEquals(1, field(state, "state")); // playing
            showsHighScores(window, "Nibbles");
            GuiTestSupport.softkey("Quit");
            assertTrue(window.getCurrentScreen() instanceof ModeScreen);
        } finally {
            // Whatever fails above, the Mode key returns the shared application to the mode screen
            // for the next test.
            GuiTestSupport.startAtModeScreen();
        }
    }

    /** High Scores pauses the game and lists the ten best scores; Ok goes back to the game. */
    private static void showsHighScores(final MainWindow window, String game) throws Exception {
        final Screen gameScreen = window.getCurrentScreen();
        GuiTestSupport.softkey("High Scores");
        GuiTestSupport.waitFor("high scores", () -> window.getCurrentScreen() instanceof MessageScreen);
        String page = ((MessageScreen) window.getCurrentScreen()).getHTMLRenderer().getText();
        assertTrue(page, page.contains("<h1>" + game + " - High Scores</h1>"));
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one equals
        // the number of <tr> tags.
        assertEquals(page, 11, page.split("<tr>", -1).length - 1); // heading and ten places
        GuiTestSupport.softkey("Ok");
        GuiTestSupport.waitFor("back to the game", () -> window.getCurrentScreen() == gameScreen);
    }

    /**
     * Lets lambdas read fields reflectively, since a BooleanSupplier cannot throw checked
     * exceptions.
     */
    private static Object field(Object target, String name) {
        try {
            return GuiTestSupport.field(target, name);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
