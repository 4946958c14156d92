/*
 * Paints the game into a Swing component: instructions before any game, otherwise the board
 * centred with a scoreboard in the left margin and a GAME OVER or PAUSED banner on top. It reads
 * the shared GameState, and newGame() resets score and state and swaps in a fresh 24 by 16
 * SnakeBoard, which is null until then.
 */
package britevan.manufacturing.snake;

import britevan.manufacturing.GameUtilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JComponent;

class SnakeDisplay extends JComponent {
    private GameState  gameState;
    private SnakeBoard board;

    public SnakeDisplay(GameState gameState) {
        this.gameState = gameState;
        setBackground(Color.black);
    }

    public void newGame() {
        gameState.score = 0;
        gameState.state = GameState.PLAYING;

        board = new SnakeBoard(24, 16, gameState);
    }

    public SnakeBoard getBoard() { return board; }

    protected void paintComponent(Graphics g) {
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());

        // Returns before touching board, which stays null until the first newGame().
        if (gameState.state == GameState.NO_GAME) {
            g.setFont(GameUtilities.startupMessageFont);
            g.setColor(Color.white);

            int lineSpacing = g.getFontMetrics().getHeight();

            int msgX = 80;
            int msgY = 100;

            g.drawString("In this game you are a young snake.", msgX, msgY);
            msgY += lineSpacing;
            g.drawString("The object is to eat as many apples as you can.", msgX, msgY);
            msgY += lineSpacing;
            g.drawString("As you eat, you will begin to grow. Be careful, however!", msgX, msgY);
            msgY += lineSpacing;
            g.drawString("You lose if you run into a wall or yourself.", msgX, msgY);
            msgY += lineSpacing * 3 / 2;
            g.drawString("Use the numeric keypad keys to change direction:", msgX, msgY);
            msgY += lineSpacing * 3 / 2;
            // The digits form a cross like the keypad: 8 on top, 4 and 6 16 pixels to either side
            // one row down, 2 below.
            g.drawString("8", msgX + 90, msgY);
            msgY += 16;
            g.drawString("4", msgX + 90 - 16, msgY);
            g.drawString("6", msgX + 90 + 16, msgY);
            msgY += 16;
            g.drawString("2", msgX + 90, msgY);

            return;
        }

        /* Center board */
        Dimension max = board.getDisplaySize();

        // Centring offsets: a 196-pixel-wide board in a 400-pixel-wide component gives transX =
        // (400 - 196) / 2 = 102.
        int transX = (getWidth() - max.width) / 2;
        int transY = (getHeight() - max.height) / 2;

        // Translating lets the board draw from its own origin; undoing it keeps the scoreboard and
        // banners in component coordinates.
        g.translate(transX, transY);
        board.draw(g);
        g.translate(-transX, -transY);

        // The scoreboard fills the left margin, 5 pixels from the component edge and from the
        // board, at the board's height.
        drawScoreboard(g, 5, transY, transX - 10, max.height);

        if (gameState.state == GameState.GAME_OVER) {
            String overStr = "GAME OVER";

            g.setColor(new Color(255, 140, 150));
            g.setFont(GameUtilities.gameOverFont);

            FontMetrics fm = g.getFontMetrics();
            int width = fm.stringWidth(overStr);

            // Centred horizontally; the baseline sits half the ascent above the vertical middle.
            g.drawString(overStr, (getWidth() - width) / 2, (getHeight() - fm.getAscent()) / 2);
        } else if (gameState.state == GameState.PAUSED) {
            // Passes the board's on-screen rectangle, in component coordinates since the translate
            // was undone.
            GameUtilities.fillWithGrayShade(g, transX, transY, max.width, max.height);

            g.setColor(Color.white);
            g.setFont(GameUtilities.gameOverFont);

            FontMetrics fm = g.getFontMetrics();
            String pausedStr = "PAUSED";
            int width = fm.stringWidth(pausedStr);

            g.drawString(pausedStr, (getWidth() - width) / 2, (getHeight() - fm.getAscent()) / 2);
        }
    }

    private void drawScoreboard(Graphics g, int x, int y, int width, int height) {
        g.setColor(GameUtilities.SCOREBOARD_BACKGROUND);
        g.fillRect(x, y, width, height);

        g.setFont(GameUtilities.scoreboardFont);
        g.setColor(Color.white);

        int margin   = 10;

        FontMetrics fm = g.getFontMetrics();
        // The first baseline sits margin plus ascent below the top; the text starts margin pixels
        // from the component's left edge, not from x.
        y += margin + fm.getAscent();

        g.drawString("Score: " + gameState.score, margin, y);
        y += fm.getHeight();

        g.drawString("Snake length: " + board.getSnake().length(), margin, y);
    }
}
