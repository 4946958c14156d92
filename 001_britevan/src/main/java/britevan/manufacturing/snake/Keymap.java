/*
 * Abstracts how a key event maps to the four directions; get() picks BoxKeymap when the runtime is
 * embedded and PCKeymap otherwise, building a new instance per call.
 */
package britevan.manufacturing.snake;

import britevan.util.RuntimeConfiguration;

import java.awt.event.KeyEvent;

abstract class Keymap {
    public abstract boolean isUp(KeyEvent e);
    public abstract boolean isDown(KeyEvent e);
    public abstract boolean isLeft(KeyEvent e);
    public abstract boolean isRight(KeyEvent e);

    public static Keymap get() {
        if (RuntimeConfiguration.isEmbedded()) return new BoxKeymap();
        else                                   return new PCKeymap();
    }
}
