/*
 * Shows a value in thousandths of a decibel as an SWR with two decimal places; for example 20000
 * gives a reflection factor of 0.1, an SWR of about 1.222, and 1222 passed to the fixed-point
 * formatter.
 */
package britevan.gui;

public class DBToSWRStrategy
    extends FixedPointNumberFieldStrategy {
    //////////////////////////////////////////////////////////////////////////////
    // Constructors
    //////////////////////////////////////////////////////////////////////////////
    public DBToSWRStrategy() {
        super(2, "SWR");
    }

    //////////////////////////////////////////////////////////////////////////////
    // Formating methods
    //////////////////////////////////////////////////////////////////////////////
    public String format(long value) {
        // Zero makes the reflection factor 1 and the SWR formula divide by zero, so the infinity
        // sign is shown instead.
        if (value == 0) {
            return addUnitsToValue("\u221E");
        }
        else {
            return super.format((int) (1000 * convertToSWR((int) value)));
        }
    }

    //////////////////////////////////////////////////////////////////////////////
    // Public methods
    //////////////////////////////////////////////////////////////////////////////
    public static double convertToSWR(int value) {
        double log10 = Math.pow(10D, (-value) / 20000D);
        return (1 + log10) / (1 - log10);
    }
}
