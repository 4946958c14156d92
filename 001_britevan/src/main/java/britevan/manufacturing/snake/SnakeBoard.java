/*
 * Holds one game's grid, snake and apple, advances the snake one cell per call to move(), and
 * paints it all in pixels. Cells are BLOCKSIZE pixels square, offset by BORDER, so cell (x, y)
 * starts at BORDER + x * BLOCKSIZE. move() returns false on a crash and leaves the snake in place;
 * eating the apple adds to the shared GameState score, grows the snake and places a new apple.
 */
package britevan.manufacturing.snake;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;
import java.util.Random;

class SnakeBoard {
    private static final int BORDER     = 2;
    private static final int BLOCKSIZE  = 8;
    private static final int BODYMARGIN = 1;

    private Dimension displaySize;

    private Dimension  boardSize;
    private Snake      snake;
    private Apple      apple;
    private Random     random = new Random();
    private GameState  gameState;

    private Image background;

    public SnakeBoard(int boardWidth, int boardHeight, GameState gameState) {
        boardSize = new Dimension(boardWidth, boardHeight);
        this.gameState = gameState;

        // Five cells facing east and ending at the centre: on a 24 by 16 board, cells (8,8) to
        // (12,8). The snake must exist before placeApple() checks its body.
        snake = new Snake(5, new Point(1, 0), new Point(boardSize.width / 2, boardSize.height / 2));

        placeApple();

        // For 24 by 16 cells this is 24 * 8 + 4 = 196 by 16 * 8 + 4 = 132 pixels;
        // createBackground() reads it, so it runs after.
        displaySize = new Dimension(boardSize.width * BLOCKSIZE + BORDER * 2, boardSize.height * BLOCKSIZE + BORDER * 2);
        createBackground();
    }

    public Dimension getDisplaySize() { return displaySize; }

    private void placeApple() {
        int cnt = 0;
        Point applePoint;
        do {
            // Masking the sign bit keeps each remainder non-negative, in 0 to size minus 1; the
            // loop redraws while the point lies on the snake.
            applePoint = new Point((random.nextInt() & 0x7fffffff) % boardSize.width, (random.nextInt() & 0x7fffffff) % boardSize.height);
        } while (snake.bodyContainsPoint(applePoint) && cnt < 10000);

        apple = new Apple(applePoint);
    }

    public void draw(Graphics g) {
        g.drawImage(background, 0, 0, null);

        g.setColor(Color.white);
        g.drawRect(0, 0, displaySize.width, displaySize.height);

        if (apple != null) {
            g.setColor(Color.blue);

            Point p = apple.getLocation();
            g.fillOval(BORDER + p.x * BLOCKSIZE, BORDER + p.y * BLOCKSIZE, BLOCKSIZE, BLOCKSIZE);
        }

        g.setColor(Color.yellow);

        Point prevPnt = null;
        // Index 0 is the tail, so each segment stretches back toward its neighbour nearer the
        // tail.
        for (int i = 0; i < snake.length(); ++i) {
            Point p = snake.getBodyPoint(i);

            // Build a rectangle around the body point, stretched toward the previous point so
            // adjacent segments join up.
            Rectangle r = new Rectangle(BORDER + p.x * BLOCKSIZE + BODYMARGIN,
                                        BORDER + p.y * BLOCKSIZE + BODYMARGIN,
                                        BLOCKSIZE - BODYMARGIN * 2,
                                        BLOCKSIZE - BODYMARGIN * 2);
            if (prevPnt != null) {
                // BLOCKSIZE / 4 is 2 pixels: with the previous point at x = 3 and this one at x =
                // 4, the block at 35 widens back to 33, meeting the previous block's right edge.
                if (prevPnt.x < p.x) { r.x -= BLOCKSIZE / 4; r.width  += BLOCKSIZE / 4; }
                else if (prevPnt.x > p.x) { r.width  += BLOCKSIZE / 4; }
                else if (prevPnt.y < p.y) { r.y -= BLOCKSIZE / 4; r.height += BLOCKSIZE / 4; }
                else if (prevPnt.y > p.y) { r.height += BLOCKSIZE / 4; }
            }

            g.fillRect(r.x, r.y, r.width, r.height);

            prevPnt = p;
        }
    }

    private void createBackground() {
        int w     = displaySize.width;
        int h     = displaySize.height;
        int[] pix = new int[w * h];

        int index = 0;
        for (int y = 0; y < h; ++y) {
            for (int x = 0; x < w; ++x) {
                // (x + y) * 112 / (w + h) climbs from 0 to under 112 along the diagonal, so red
                // rises from 16 while blue falls from 127 toward 16.
                int red  = ((x + y) * 112) / (w + h);
                int grn  = 16;
                int blu  = 111 - (((x + y) * 112) / (w + h));
                int alph = 0xff;

                // Packs alpha, red, green and blue into one int in the default ARGB layout
                // MemoryImageSource uses without a colour model.
                pix[index++] = (red + 16) << 16 | grn << 8 | blu + 16 | (alph << 24);
            }
        }

        ImageProducer ip = new MemoryImageSource(w, h, pix, 0, displaySize.width);
        background = Toolkit.getDefaultToolkit().createImage(ip);
    }

    public void setDirection(Point newDirection) { snake.setDirection(newDirection); }
    public Snake getSnake() { return snake; }

    public boolean move() {
        Point newPoint = snake.getHead();
        newPoint = new Point(newPoint.x + snake.getDirection().x, newPoint.y + snake.getDirection().y);

        boolean gameOver = false;
        // Leaving the grid or entering any body cell ends the game; returning before snake.move()
        // leaves the last frame unchanged.
        if (newPoint.x < 0 || newPoint.x >= boardSize.width) gameOver = true;
        else if (newPoint.y < 0 || newPoint.y >= boardSize.height) gameOver = true;
        else if (snake.bodyContainsPoint(newPoint)) gameOver = true;

        if (gameOver) {
            return false;
        }

        snake.move(newPoint);

        // The apple is placed again after the move so it avoids the new head, and lengthen() makes
        // the next move keep its tail.
        if (newPoint.equals(apple.getLocation())) {
            placeApple();
            snake.lengthen();
            gameState.score += 100;
        }

        return true;
    }
}
