/*
 * Formats a long value as a fixed-decimal number plus a metric watt unit. The number is the input
 * divided by 1000, with the unit moved from W by exponent/3 steps. Inputs strictly between 0 and
 * 1000 are printed undivided, with the unit one step lower. A unit index off either end of the
 * table gives ERR and logs an error.
 */
package britevan.gui;

import britevan.util.LogManager;
import britevan.util.Logger;

import java.text.NumberFormat;

/**
 * Handles Watt values.
 *
 *
 */
public class WattStrategy extends NumberFieldStrategy {
    private static final Logger logger = LogManager.getLogger(WattStrategy.class);

    private static final String UNITS = "W";
    private final int decimalPlaces;
    
    /** The exponent on Watts.  A value of 0 means no multiplier, 1 means 10^1, 2 means
     * 10^2, 3 means 10^3, etc. */
    private final int exponent;
    
    /**
     * Index of plain W; each step away is a factor of 1000.
     */
    private static final int scaleUnits0Index = 6;
    
    private static final String[] scaleUnits = new String[] { "aW", // atto
							      "fW", // femto
							      "pW", // pico
							      "nW", // nano
							      "\u03bcW", // micro
							      "mW", // milli
							      "W", // one
							      "kW", // kilo
							      "MW", // mega
							      "GW", // giga
                                                            };

    public WattStrategy(int decimalPlaces, int exponent) {
        super(UNITS);
        this.decimalPlaces = decimalPlaces;
        this.exponent = exponent;
    }

    public String format(long watts) {
        // For example, 12500 with exponent 0 and one decimal place gives "12.5 W".
        String[] components = formatWithUnits(watts, new String[2]);
        return components[0] + " " + components[1];
    }

    public String[] formatWithUnits(long watts,
				    String[] retVal) {
        // A new formatter on each call, with exactly decimalPlaces fraction digits and no grouping
        // separators.
        NumberFormat df = NumberFormat.getNumberInstance();
        df.setMaximumFractionDigits(decimalPlaces);
        df.setMinimumFractionDigits(decimalPlaces);
        df.setGroupingUsed(false);
        retVal[0] = df.format(watts / 1e3);
        
	// Integer division: exponent 3 or 4 both give kW, and -3 gives mW.
	int scaleUnitsIndex = scaleUnits0Index + exponent/3;
	
	// For example, 500 with exponent 0 gives "500.0 mW" instead of "0.5 W". Zero and negative
	// inputs keep the divided form.
	if(watts / 1e3 < 1. && watts / 1e3 > 0) {
	    scaleUnitsIndex -= 1;
	    retVal[0] = df.format(watts);
	}

	// Exponent 15 gives index 11, past GW, so the unit is ERR while the number is still printed.
	if(scaleUnitsIndex < 0 ||
	   scaleUnitsIndex >= scaleUnits.length) {
	    retVal[1] = "ERR";
	    logger.error("formatWithUnits(): Invalid exponent " + exponent);
	} else {
	    retVal[1] = scaleUnits[scaleUnitsIndex];
	}
		
        return retVal;
    }

    public boolean decimalEntryAllowed() {
	return true;
    }
}
