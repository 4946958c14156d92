/*
 * Mutable score and game phase, shared by screen, display and board; state holds one of the four
 * constants.
 */
package britevan.manufacturing.snake;

class GameState {
    static final int NO_GAME   = 0;
    static final int PLAYING   = 1;
    static final int PAUSED    = 2;
    static final int GAME_OVER = 3;

    int    state;
    int    score;
}
