/*
 * Wraps a component so that a border drawn by HydroBorderPainter frames it, with the child placed
 * inside an EmptyBorder sized from the border width.
 */
package britevan.gui;

import britevan.util.HydroBorderPainterConfig;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JComponent;

public class BorderWrapper extends JComponent {
    private final HydroBorderPainterConfig config;
    private final boolean pressed;
    
    public BorderWrapper(Component c, HydroBorderPainterConfig config, boolean pressed) {
        // The three-argument form uses offsets of zero.
        this(c, config, pressed, 0, 0);
    }
    
    public BorderWrapper(Component c, HydroBorderPainterConfig config, boolean pressed, int xSizeOffset, int ySizeOffset) {
        this.config = config;
        this.pressed = pressed;
        setLayout(new BorderLayout());
        // The child and the wrapper both take the config's background color.
        c.setBackground(config.getBackgroundColor());
        setBackground(config.getBackgroundColor());
        // Each size is the border width plus its offset, e.g. width 4 with xSizeOffset 2 gives 6.
        add(new EmptyBorder(c, config.getBorderWidth() + xSizeOffset,
            config.getBorderWidth() + ySizeOffset, null));
    }
    
    public void paint(Graphics g) {
        // The border is painted across the full size first, then super.paint draws the child over
        // it.
        HydroBorderPainter.paintBorder(this, g, 0, 0, getSize().width, getSize().height, pressed, config);
        super.paint(g);
    }
}
