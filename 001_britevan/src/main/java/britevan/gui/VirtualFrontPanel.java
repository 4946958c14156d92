package britevan.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 *
 * Creates the entire Virtual Front panel as you see it on the screen.
 *
 */
public class VirtualFrontPanel extends JPanel {

    private JComponent mainWindow;

    /** Creates the panel. */
    public VirtualFrontPanel(JComponent mainWindow) {
        FPButton.setMainWindow(mainWindow);

        setBackground(new Color(0x6666ca));
        setBorder(BorderFactory.createRaisedBevelBorder());

        /* Order of components is important as it determines the focus order
         * that is used when the user navigates with Tab */

        Container actionPad = Box.createVerticalBox();
        // ActionPad sits above FunctionPad, with glue between them that takes up the spare
        // vertical space.
        actionPad.add(new ActionPad());
        actionPad.add(Box.createGlue());
        actionPad.add(new FunctionPad());

        Container buttonBox = Box.createHorizontalBox();
        // BorderLayout constraints have no effect in a Box's BoxLayout; components appear in the
        // order they are added.
        buttonBox.add(actionPad, BorderLayout.WEST);
        buttonBox.add(Box.createHorizontalStrut(10));
        buttonBox.add(new NumericPad(), BorderLayout.CENTER);
        buttonBox.add(Box.createHorizontalStrut(10));
        // This glue is never added to the box, so it has no effect on the layout.
        Box.createGlue();
        buttonBox.add(new NormalButton("Down", KeyEvent.VK_DOWN));
        buttonBox.add(Box.createHorizontalStrut(10));
        buttonBox.add(new NormalButton("Up ", KeyEvent.VK_UP));
        add(buttonBox, BorderLayout.WEST);
    }
}
