/*
 * Stand-in for the test set's embedded Java runtime, which is not served by any registry.
 * It holds the rendering flags of one Graphics and maps the two flags CEEJPlatform uses onto
 * Java2D rendering hints: bit 1 turns shape antialiasing on, bit 4096 turns text antialiasing on.
 */
package ceej.cwt;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * Rendering attributes of one Graphics.
 */
public class Attribute {

    /** Flag bit for shape antialiasing. */
    private static final int ANTIALIAS = 1;

    /** Flag bit for text antialiasing. */
    private static final int TEXT_ANTIALIAS = 4096;

    /** The Graphics these attributes belong to. */
    private final Graphics graphics;

    /**
     * @param g the Graphics these attributes belong to
     */
    public Attribute(Graphics g) {
        this.graphics = g;
    }

    /**
     * @return the flags read back from the rendering hints of the Graphics
     */
    public int getFlags() {
        int flags = 0;
        if (graphics instanceof Graphics2D) {
            Graphics2D g2 = (Graphics2D) graphics;
            if (RenderingHints.VALUE_ANTIALIAS_ON.equals(g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING))) {
                flags |= ANTIALIAS;
            }
            if (RenderingHints.VALUE_TEXT_ANTIALIAS_ON.equals(g2.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING))) {
                flags |= TEXT_ANTIALIAS;
            }
        }
        return flags;
    }

    /**
     * Sets shape and text antialiasing of the Graphics on or off by the bits of flags.
     * @param flags the new flags
     */
    public void setFlags(int flags) {
        if (graphics instanceof Graphics2D) {
            Graphics2D g2 = (Graphics2D) graphics;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    (flags & ANTIALIAS) != 0 ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                    (flags & TEXT_ANTIALIAS) != 0 ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        }
    }
}
