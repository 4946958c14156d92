/*
 * Stand-in for the test set's embedded Java runtime, which is not served by any registry.
 * A registered filter sees every key event of the application before it is dispatched; it is
 * hooked into AWT through a KeyEventDispatcher on the current KeyboardFocusManager.
 */
package ceej.awt;

import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;

/**
 * Filter for all key events of the application.
 */
public abstract class KeyEventFilter {

    /**
     * Called with every key event before it is dispatched.
     * @param ke the key event
     * @return the event to dispatch, or null to drop the event
     */
    public abstract KeyEvent filterKey(KeyEvent ke);

    /**
     * Makes filter see every key event of the application.
     * @param filter the filter to register
     */
    public static void registerFilter(final KeyEventFilter filter) {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new KeyEventDispatcher() {
            public boolean dispatchKeyEvent(KeyEvent e) {
                if (filter.filterKey(e) == null) {
                    // Dropped: consumed, and no further dispatching.
                    e.consume();
                    return true;
                }
                return false;
            }
        });
    }
}
