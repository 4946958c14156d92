/*
 * Draws a component border by passing its fixed config and pressed flag to HydroBorderPainter on
 * each paint, and reports equal insets on all four sides from the config's border width.
 */
package britevan.gui;

import britevan.util.HydroBorderPainterConfig;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

public class HydroBorder implements Border {
	private HydroBorderPainterConfig config;
	private boolean pressed;

	
	public HydroBorder(HydroBorderPainterConfig config, boolean pressed) {
		this.config = config;
		this.pressed = pressed;
	}
	
	
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        HydroBorderPainter.paintBorder(c, g, x, y, width, height, pressed, config);
    }

    
    public Insets getBorderInsets(Component component) {
        // The same width is used for every side, so a border width of 3 gives Insets(3, 3, 3, 3).
        int width = config.getBorderWidth();
        Insets insets = new Insets(width, width, width, width);
        
        return insets;
    }

    
    public boolean isBorderOpaque(){
        return true; // border rectangle draws all pixels in its rectangle
    }
}
