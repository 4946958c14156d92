/*
 * Supplies two unit choices for power values held as thousandths of a dBm: a fixed-point dBm
 * conversion and a watts conversion computed with logarithms. Both conversions are static and
 * shared. The default unit is per instance and decides how toString formats. getDBToWattStrategy
 * returns a number field strategy that always formats in watts.
 */
package britevan.measurement;

import britevan.gui.NumberFieldStrategy;
import britevan.gui.WattStrategy;
import britevan.gui.valueobject.Conversion;
import britevan.util.FastMath;

import java.math.BigDecimal;

public class DbmUnitsFactory extends UnitsFactory {

    private static final Conversion dBmConversion = FactorConversion.createFixedPoint("dBm", 1000);

    private static class DBToWattStrategy extends NumberFieldStrategy {
        public String format(long value) {
            return getWattsConversion().toString(value);
        }
    }

    private static class WattsConversion extends Conversion {
        public String getLabel() {
            return "W";
        }

        /**
         * Turns watts into thousandths of dBm by rounding to 6 decimals, scaling to milliwatts and
         * taking 10000 times log10; e.g. "1" gives 1000 mW, log 3, result 30000. Zero becomes
         * 0.001 W, giving 0; a negative entry makes the log NaN, which BigDecimal rejects with
         * NumberFormatException.
         */
        public long longValue(String externalVal) {
            BigDecimal bdWatts = new BigDecimal(externalVal);
            if (bdWatts.compareTo(new BigDecimal(0)) == 0) {
                bdWatts = new BigDecimal(0.001);
            }
            double dB = 10000 * (Math.log(bdWatts.setScale(6, BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal("1000")).doubleValue()) / Math.log(10));
            return new BigDecimal(Double.toString(dB)).setScale(0, BigDecimal.ROUND_HALF_UP).longValue();
        }

        /**
         * Value 30000 is 30 dBm, and 10^3/1000 gives 1 W; the watts are split into a mantissa
         * times 1000 and an exponent that WattStrategy formats.
         */
        public String toString(long value) {
            double dBm = value / 1000.0;
            double dW = Math.pow(10, dBm / 10.0) / 1000;
            // break dW into two parts.  Mantissa and exponent

            int exp = FastMath.floor((int) FastMath.float_log10((float) dW), 3);
            double normalized = dW / Math.pow(10, exp);
            double multiplied = normalized * 1000.0;
            int rounded = (int) Math.round(multiplied);
            int two[] = {rounded, exp};
            WattStrategy strategy = new WattStrategy(1, two[1]);
            return strategy.format(two[0]);
        }
    }

    public static Conversion getDbmConversion() {
            return dBmConversion;
        }

        private static final Conversion wattsConversion = new WattsConversion();

        public static Conversion getWattsConversion() {
            return wattsConversion;
        }

        /**
         * Static initializers run in textual order, so this array must stay after both conversion
         * fields or it would hold null.
         */
        private static final Conversion units[] = {
            getDbmConversion(),
            getWattsConversion()
        };

        public Conversion [] getUnits() {
            return units;
        }

        /**
         * Starts at dBm; setDefaultUnits changes only this instance while the units array is
         * shared.
         */
        private Conversion defaultUnits =  getDbmConversion();

        public String toString(long value) {
            return getDefaultUnits().toString(value);
        }

        public Conversion getDefaultUnits() {
            return defaultUnits;
        }

        public void setDefaultUnits(Conversion defaultUnits) {
            this.defaultUnits = defaultUnits;
        }

        public static NumberFieldStrategy getDBToWattStrategy() {
            return new DBToWattStrategy();
        }

}
