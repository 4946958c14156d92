/*
 * Builds a single-row grid panel of four CtrlButtons, each created with a label and a KeyEvent key
 * code, spaced 15 pixels apart horizontally.
 */
package britevan.gui;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Button pad consisting of four buttons defined across a single row.
 */
class ActionPad extends JPanel {
    public ActionPad() {
        super();
        setBackground(new Color(0x6666CA));

        GridLayout gl = new GridLayout(1, 4);
        setLayout(gl);
        gl.setVgap(30);
        gl.setHgap(15);
        JComponent comp;

        comp = new CtrlButton("Preset", KeyEvent.VK_F9);
        // Only the Preset button gets its own background; the other three keep their default.
        comp.setBackground(new Color(0x7F00));
        add(comp);

        comp = new CtrlButton("BackLight", KeyEvent.VK_F8);
        add(comp);

        comp = new CtrlButton("Help", KeyEvent.VK_H);
        add(comp);

        comp = new CtrlButton("Esc/Loc", KeyEvent.VK_L);
        add(comp);
    }
}
