/*
 * A front-panel button whose press moves focus to the shared main window and then simulates a
 * Ctrl-key press of its own key there through the global key manager.
 */
package britevan.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CtrlButton
    extends FPButton {
    public CtrlButton(String s, int keystroke) {
        super(s, keystroke);

        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                FPButton.mainWindow.requestFocus();
                GlobalKeyManager.instance().simulateCtrlKey(FPButton.mainWindow, key);
            }
        });

    }
}
