/*
 * Holds fonts and a scoreboard colour shared by the games, plus a helper that paints a gray dotted
 * stipple over a rectangle.
 */
package britevan.manufacturing;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

public class GameUtilities {

    // fonts for the games
    public static final Font scoreboardFont = new Font("SansSerif", Font.PLAIN, 12);
    public static final Font startupMessageFont = new Font("SansSerif", Font.PLAIN, 12);
    public static final Font gameOverFont = new Font("SansSerif", Font.BOLD, 22);
    
    public static final Color SCOREBOARD_BACKGROUND = new Color(16,16,112);
    
    /**
     * Draws 2x2 gray dots every 4 pixels both ways, and rows whose y has bit 2 set start one pixel
     * to the right. With x=0 and y=0, row 0 gets dots at x 0, 4, 8 and row 4 at x 1, 5, 9. The
     * graphics colour stays gray afterwards.
     */
    public static void fillWithGrayShade( Graphics graphics, final int x, int y, final int width, final int height ) {
        graphics.setColor( Color.gray );
        final int xLimit = x + width, yLimit = y + height;

        for( ; y < yLimit; y += 4 ) {
            for( int goodX = x + ((y & 4) == 0 ? 0 : 1); goodX < xLimit; goodX += 4 ) {
                graphics.fillRect( goodX, y, 2, 2 );
            }
        }
    }//----------------------------------------------
    
}//=====================================================
