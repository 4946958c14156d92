package britevan.gui;

import java.awt.Component;
import java.awt.Graphics;

/**
 * Minimal icon interface, modelled on javax.swing.Icon.
 */

public interface Icon {
     /**
      * Draws the icon with its top-left corner at (x, y) on g.
      */
     public void paintIcon(Component c, Graphics g, int x, int y);

     public int getIconWidth();
     public int getIconHeight();
 }
