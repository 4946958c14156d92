/*
 * Recognises directions by typed character: the keypad-style digits 8, 2, 4 and 6 mean up, down,
 * left and right.
 */
package britevan.manufacturing.snake;

import java.awt.event.KeyEvent;

class BoxKeymap extends Keymap {
    public boolean isUp(KeyEvent e) { return e.getKeyChar() == '8'; }
    public boolean isDown(KeyEvent e) { return e.getKeyChar() == '2'; }
    public boolean isLeft(KeyEvent e) { return e.getKeyChar() == '4'; }
    public boolean isRight(KeyEvent e) { return e.getKeyChar() == '6'; }
}
