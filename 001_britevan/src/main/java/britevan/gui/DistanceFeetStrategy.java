/*
 * Single shared formatter that shows a centimetre distance as a whole number of feet followed by "
 * ft".
 */
package britevan.gui;

import britevan.util.Conversions;

public class DistanceFeetStrategy
    extends DistanceStrategy {

    //////////////////////////////////////////////////////////////////////////////
    // Fields
    //////////////////////////////////////////////////////////////////////////////
    public static final DistanceFeetStrategy INSTANCE
        = new DistanceFeetStrategy();

    //////////////////////////////////////////////////////////////////////////////
    // Constructors
    //////////////////////////////////////////////////////////////////////////////
    private DistanceFeetStrategy() {
    }

    //////////////////////////////////////////////////////////////////////////////
    // DistanceStrategy methods
    //////////////////////////////////////////////////////////////////////////////
    public String format(long value) {
        // The converter's result is divided by 1000 in float arithmetic and rounded to the nearest
        // whole number, halves going up, before the unit is appended.
        value = Math.round(Conversions.cmToFt().convert(value) / 1000.0F);
        return new StringBuffer().append(value).append(" ft").toString();
    }
}
