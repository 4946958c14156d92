/*
 * Holds a border painter's background colour, border width and exactly four border colours. The
 * colours are kept as packed RGB ints, so equals and hashCode compare plain numbers, and the
 * getters turn them back into Color objects.
 */
package britevan.util;

import java.awt.Color;

/**
 * Configuration of a HydroBorderPainter.
 */
public class HydroBorderPainterConfig {

    public final int backgroundColor;
    public final int borderWidth;
    public final int[] colors;

    public HydroBorderPainterConfig(final Color backgroundColor, final int borderWidth, final Color[] colors) {
        this.backgroundColor = backgroundColor.getRGB();
        this.borderWidth = borderWidth;
        // Exactly four colours are required; any other count is rejected before the int array is
        // filled.
        if (colors.length != 4) throw new IllegalArgumentException();
        this.colors = new int[4];
        for (int i = 0; i < colors.length; i++) this.colors[i] = colors[i].getRGB();
    }

    /**
     * Compares two objects for equality.
     */
    public boolean equals(final Object obj) {
        // Only objects of exactly the same runtime class can compare equal; subclasses do not
        // match.
        if (obj.getClass() != this.getClass()) return false;
        final HydroBorderPainterConfig hbpc = (HydroBorderPainterConfig) obj;
        return hbpc.backgroundColor == this.backgroundColor
                && hbpc.borderWidth == this.borderWidth
                && arraysEqual(hbpc.colors, this.colors);
    }

    /**
     * Returns a hash code value for the object.
     */
    public int hashCode() {
        // Sum of all stored ints; configs that are equal under equals hold the same values and so
        // get the same sum.
        return backgroundColor
        + borderWidth
        + colors[0]
        + colors[1]
        + colors[2]
        + colors[3];
    }

    private static boolean arraysEqual(final int[] x, final int[] y) {
        if (x.length != y.length) return false;
        for (int i = 0; i < x.length; i++) if (x[i] != y[i]) return false;
        return true;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public Color getBackgroundColor() {
        return new Color(backgroundColor);
    }

    /**
     * Builds new Color objects on each call, so callers never share instances with this config;
     * new Color(int) makes them opaque from the red, green and blue bits.
     */
    public Color[] getBorderColors() {
        Color[] colors = new Color[this.colors.length];
        for (int i = 0; i < colors.length; i++) colors[i] = new Color(this.colors[i]);
        return colors;
    }
}
