package britevan.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

/** 
  * Glue manages the color and space between widgets
  */
public class Glue extends JComponent  {
    private int width, height;
    private Color color;

    /**
      * Create new glue to connect two widgets
      * @param width The amount of horizontal pixels needed for this spot
      * @param height The amount of vertical pixels needed for this spot
      * @param color The color to fill the glue space
      */
    public Glue (int width, int height, Color color) {
        this.color = color;
        this.width = width;
        this.height = height;
    }

    /** 
     * overwritten from the superclass to draw the glue at the
     * requested size and color.
     * @param g the graphics context for this widget
     */
    public void paintComponent (Graphics g) {
        // A null color paints nothing, so the glue only takes up space.
        if (color != null) {
            // Fills the component's actual size rather than the stored width and height, because
            // the layout manager may grant more or less space than was requested.
            Dimension size = getSize();
            g.setColor (color);
            g.fillRect (0, 0, size.width, size.height);
        }
    }

    /** 
     * overwritten from the superclass to inform the layout manager of
     * the requested preferred size.
     */
    public Dimension getPreferredSize() {
        // Width and height are only a request; the layout manager decides the final size.
        return new Dimension (width, height);
    }

    /** 
     * the color of our background
     */
    public Color getColor () {
        return color;
    }
}
