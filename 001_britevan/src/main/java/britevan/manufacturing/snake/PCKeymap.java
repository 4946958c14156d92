/*
 * Recognises directions by key code, so each direction answers to either its arrow key or the
 * matching numeric-keypad digit, whatever character is typed.
 */
package britevan.manufacturing.snake;

import java.awt.event.KeyEvent;

class PCKeymap extends Keymap {
    public boolean isUp(KeyEvent e) { return (e.getKeyCode() == KeyEvent.VK_UP) || (e.getKeyCode() == KeyEvent.VK_NUMPAD8); }
    public boolean isDown(KeyEvent e) { return (e.getKeyCode() == KeyEvent.VK_DOWN) || (e.getKeyCode() == KeyEvent.VK_NUMPAD2); }
    public boolean isLeft(KeyEvent e) { return (e.getKeyCode() == KeyEvent.VK_LEFT) || (e.getKeyCode() == KeyEvent.VK_NUMPAD4); }
    public boolean isRight(KeyEvent e) { return (e.getKeyCode() == KeyEvent.VK_RIGHT) || (e.getKeyCode() == KeyEvent.VK_NUMPAD6); }
}
