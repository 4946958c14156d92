package britevan.gui.menu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * A menu item that notifies its ActionListeners when it is pressed. The event source is the
 * button itself.
 */
public class ActionButton extends MenuItem {
    /**
     * Listeners in the order they were added. The same listener may be added more than once and
     * is then called once per entry.
     */
    private Vector actionListeners = new Vector();

    protected ActionButton(String text, String contextId) {
        super(text, contextId);
    }

    public void addActionListener(ActionListener l) {
        actionListeners.addElement(l);
    }

    public void removeActionListener(ActionListener l) {
        // removeElement drops only the first matching entry, so a listener added twice is still
        // called once after one removal.
        actionListeners.removeElement(l);
    }

    /**
     * Calls every listener with an ACTION_PERFORMED event whose source is this button. A copy of
     * the list is walked, so listeners may add or remove listeners while being called.
     */
    protected void fireActionPerformed() {
        // The copy is a snapshot, so listeners added during a firing are first called on the next
        // press.
        Vector listeners = (Vector) actionListeners.clone();
        // The action command is the button text at the time of firing.
        ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getText());
        for (int i = 0; i < listeners.size(); i++) {
            ((ActionListener) listeners.elementAt(i)).actionPerformed(event);
        }
    }

    /**
     * Fires the action listeners. Subclasses that show a pressed look override this and call
     * fireActionPerformed themselves.
     */
    public void press() {
        fireActionPerformed();
    }
}
