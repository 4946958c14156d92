/*
 * Runs the game screen: installScreen() requests high-score data, builds the shared GameState,
 * display and keymap, starts a 300 ms tick timer and installs the menus. Key presses only queue a
 * direction in chosenDirection; each tick applies it, moves the snake and repaints. A failed move
 * sets GAME_OVER and hands the score to the high-score helper, and uninstallScreen() stops the
 * timer.
 */
package britevan.manufacturing.snake;

import britevan.gui.Screen;
import britevan.gui.ScreenManager;
import britevan.gui.WrappedTimer;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.PushButton;
import britevan.manufacturing.HighScoreListHelper;
import britevan.measurement.Command;
import britevan.measurement.MeasurementFactory;
import britevan.util.EventDispatchThread;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

public class SnakeScreen extends Screen {
    private static final String prefix = "snk";

    private static final int TICKDELAY = 300; /* msec */

    private Keymap keymap;
    private SnakeDisplay display;

    private WrappedTimer tickTimer;
    private Point        chosenDirection;

    private GameState gameState;

    private HighScoreListHelper highScoreListHelper;

    public void installScreen(ScreenManager manager) {
        super.installScreen(manager);

        highScoreListHelper = new HighScoreListHelper("Nibbles", prefix);

        // Builds a get request for the helper's topic, adds the helper's last-name key as a
        // property and sends it through the command processor.
        Command command = Command.makeGetCommand(highScoreListHelper.getTopic());
        command.addProperty(highScoreListHelper.getKeyLastNameEntered(), "");

        MeasurementFactory.instance().getCommandProcessor().send(command);

        gameState = new GameState();
        gameState.score = 0;
        gameState.state = GameState.NO_GAME;

        keymap = Keymap.get();

        display = new SnakeDisplay(gameState);
        manager.installDisplay(display);

        gameState.state = GameState.NO_GAME;
        // Ticks run in every state and always repaint, but move the snake only while PLAYING, so a
        // paused or finished board stays still under its banner.
        tickTimer = new WrappedTimer(TICKDELAY, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (gameState.state == GameState.PLAYING) {
                        // At most one queued turn is applied per tick, then cleared so
                        // changeDirection() accepts the next key.
                        if (chosenDirection != null) {
                            display.getBoard().setDirection(chosenDirection);
                            chosenDirection = null;
                        }

                        if (!display.getBoard().move()) {
                            gameState.state = GameState.GAME_OVER;
                            // The state is set first, so later ticks stop moving while the helper
                            // is called through EventDispatchThread.invokeLater.
                            EventDispatchThread.invokeLater(new Runnable() {
                                public void run() {
                                    highScoreListHelper.handleGameOver(gameState.score, 1);
                                }
                            }, "Snake.HandleGameOver");
                        }
                    }

                    // paintImmediately paints synchronously instead of queuing a repaint, so each
                    // tick's frame is drawn at once.
                    display.paintImmediately(0, 0, display.getWidth(), display.getHeight());
                }
            });
        tickTimer.start();

        manager.installLeftMenu(new Menu("Nibbles", new MenuItem[] {
                    createNewGameButton(),
                    createHighScoreListButton(),
                }));

        manager.installRightMenu(new Menu("", new MenuItem[] {
                    createPauseButton(),
                    createQuitButton(),
                }));
    }

    private MenuItem createNewGameButton() {
        return new PushButton("New Game", "", new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    display.newGame();
                }
            });
    }

    private MenuItem createHighScoreListButton() {
        return new PushButton("High Scores", "", new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Pausing first keeps the snake still while the list is shown; pauseGame()
                    // does nothing unless playing.
                    pauseGame();
                    highScoreListHelper.showHighScores(null);
                }
            });
    }

    private MenuItem createPauseButton() {
        return new PushButton("Pause", "", new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Toggles between PAUSED and PLAYING; in NO_GAME or GAME_OVER both calls leave
                    // the state alone.
                    if (gameState.state == GameState.PAUSED) {
                        resumeGame();
                    } else {
                        pauseGame();
                    }
                }
            });
    }

    private MenuItem createQuitButton() {
        return new PushButton("Quit", "", new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    getScreenManager().popScreen();
                }
            });
    }

    private void pauseGame() { if (gameState.state == GameState.PLAYING) gameState.state = GameState.PAUSED; }
    private void resumeGame() { if (gameState.state == GameState.PAUSED) gameState.state = GameState.PLAYING; }

    public void uninstallScreen(ScreenManager manager) {
        tickTimer.stop();

        super.uninstallScreen(manager);
    }

    public void keyPressed(KeyEvent e) {
        if (gameState.state == GameState.PLAYING) {
            if (keymap.isUp(e)) {
                // Screen y grows downward, so up is (0, -1).
                changeDirection(0, -1);
            } else if (keymap.isDown(e)) {
                changeDirection(0, 1);
            } else if (keymap.isLeft(e)) {
                changeDirection(-1, 0);
            } else if (keymap.isRight(e)) {
                changeDirection(1, 0);
            }
        }
    }

    private void changeDirection(int xDir, int yDir) {
        // Only the first key per tick counts; later keys are dropped until the tick consumes
        // chosenDirection.
        if (chosenDirection != null) return;
        // Checking only the current direction is enough because one turn is queued per tick:
        // heading east (1, 0), a west press (-1, 0) is rejected, and north then west cannot chain
        // within one tick.
        Point snakeDir = display.getBoard().getSnake().getDirection();

        // Can't switch directly to the opposite direction.
        if (-xDir == snakeDir.x && -yDir == snakeDir.y) return;

        chosenDirection = new Point(xDir, yDir);
    }
}
