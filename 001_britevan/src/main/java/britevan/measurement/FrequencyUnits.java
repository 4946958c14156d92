/*
 * Holds four shared frequency conversions, GHz, MHz, kHz and Hz, each scaling by a power of a
 * thousand. toString picks the unit that fits a value, while kHz is the default units.
 */
package britevan.measurement;

import britevan.gui.valueobject.Conversion;

public class FrequencyUnits extends UnitsFactory {
    private static final long BILLION = 1000L * 1000L * 1000L;
    private static final long MILLION = 1000L * 1000L;
    private static final long THOUSAND = 1000L;

    private static final FactorConversion GHzConversion = new FactorConversion("GHz", BILLION);
    private static final FactorConversion MHzConversion = new FactorConversion("MHz", MILLION);
    private static final FactorConversion kHzConversion = new FactorConversion("kHz", THOUSAND);
    private static final FactorConversion HzConversion = new FactorConversion("Hz", 1L);

    private Conversion defaultUnits = kHzConversion;
    private static final FactorConversion[] units = {GHzConversion, MHzConversion, kHzConversion, HzConversion};

    public static Conversion getKHzUnits() {
        return kHzConversion;
    }

    public static Conversion getMHzUnits() {
        return MHzConversion;
    }

    public static Conversion getHzUnits() {
        return HzConversion;
    }

    public static Conversion getGHzUnits() {
        return GHzConversion;
    }

    public Conversion[] getUnits() {
        return units;
    }

    /**
     * The units array runs from largest to smallest factor and Hz is the fallback. For example,
     * 2,500,000 fails the GHz test and passes the MHz test, so it is formatted in MHz. Zero or
     * values below 1000 end the loop on Hz, and the sign is kept when formatting.
     */
    public String toString(long value) {
        long absValue = (value < 0) ? -value : value;
        int i = 0;
        // pick the largest unit whose factor does not exceed the value
        for (; i < units.length - 1; i++) {
            if (absValue >= units[i].getFactor()) break;
        }
        return units[i].toString(value);
    }

    public Conversion getDefaultUnits() {
        return defaultUnits;
    }

    public void setDefaultUnits(Conversion defaultUnits) {}
}
