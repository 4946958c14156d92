/*
 * Formats fixed-point numbers with the chosen decimal places and a "dB" or "dBm" unit picked by
 * the flag; the one-argument constructor means dB, and getUnitString publicly returns the
 * inherited units.
 */
package britevan.gui;

public class DecibelStrategy
    extends FixedPointNumberFieldStrategy {

    //////////////////////////////////////////////////////////////////////////////
    // Constructors
    //////////////////////////////////////////////////////////////////////////////
    public DecibelStrategy(int decimalPlaces) {
        this(decimalPlaces, false);
    }

    public DecibelStrategy(int decimalPlaces, boolean isDbm) {
        super(decimalPlaces, isDbm ? "dBm" : "dB");
    }

    //////////////////////////////////////////////////////////////////////////////
    // Other methods
    //////////////////////////////////////////////////////////////////////////////
    public String getUnitString() {
        return getUnits();
    }

}
