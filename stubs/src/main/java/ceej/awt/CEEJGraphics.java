/*
 * Stand-in for the test set's embedded Java runtime, which is not served by any registry.
 * It gives a Graphics the extended form CEEJPlatform asks for: an Attribute that switches
 * antialiasing of that Graphics through Java2D rendering hints.
 */
package ceej.awt;

import ceej.cwt.Attribute;

import java.awt.Graphics;

/**
 * Extended view of a Graphics.
 */
public class CEEJGraphics {

    /** The attributes of the wrapped Graphics. */
    private final Attribute attribute;

    /**
     * @param g the wrapped Graphics
     */
    private CEEJGraphics(Graphics g) {
        this.attribute = new Attribute(g);
    }

    /**
     * @param g a Graphics
     * @return the extended view of g
     */
    public static CEEJGraphics getExtendedGraphics(Graphics g) {
        return new CEEJGraphics(g);
    }

    /**
     * @return the rendering attributes of the wrapped Graphics
     */
    public Attribute getAttribute() {
        return attribute;
    }
}
