package britevan.gui;

import britevan.util.Resources;

import java.awt.Color;
import java.awt.Graphics;

/**
 * This class contains the symbols for displaying information
 * in a menu item. Right now the only symbol it contains is the
 * arrow that displays when there is a submenu under a menu item
 */
public class MenuSymbol {

    private static final Resources res = 
        Resources.getResources(MenuSymbol.class.getName());
    private static final Color ARROW_COLOR =
        res.getColor("arrow.color");
    private static final Color ARROW_SHADOW_COLOR =
        res.getColor("arrow.shadow.color");

    private static final int X_OFFSET = 2;

    private static final int SHADOW_OFFSET = 1;

    private static final int ARROW_HEIGHT = 11;
    private static final int ARROW_WIDTH = 6;

    /**
     * Right-pointing triangle: with width 6 and height 11 the points are (0,0), (5,5) and (0,10).
     */
    private static final int[] ARROW_XPTS = {
        0, ARROW_WIDTH - 1, 0
    };

    private static final int[] ARROW_YPTS = {
        0, (ARROW_HEIGHT - 1) / 2, (ARROW_HEIGHT - 1)
    };
    
    /**
     * Draws the right arrow. 
     * 
     * @param g the <code>Graphics</code> object 
     *               with which to paint.
     * @param x the x position of the item.
     * @param y the y position of the item.
     * @param w the width of the item.
     * @param h the height of the item.
     */
    public static void draw(Graphics g, int x, int y, int w, int h) {
        // draw the arrow
        int arrowX = x + w - ARROW_WIDTH - SHADOW_OFFSET + X_OFFSET;
        int arrowY = y + (h - ARROW_HEIGHT - SHADOW_OFFSET) / 2;
	// The shadow is drawn first, 1 px down and right, so the arrow overlaps it. The translations
	// cancel out, leaving g unmoved on return.
	g.translate(arrowX + 1, arrowY + 1);
	g.setColor(ARROW_SHADOW_COLOR);
	g.fillPolygon(ARROW_XPTS, ARROW_YPTS, ARROW_XPTS.length);
	g.translate(-SHADOW_OFFSET, -SHADOW_OFFSET);
	g.setColor(ARROW_COLOR);
	g.fillPolygon(ARROW_XPTS, ARROW_YPTS, ARROW_XPTS.length);
	g.translate(-arrowX, -arrowY);
    }
}
