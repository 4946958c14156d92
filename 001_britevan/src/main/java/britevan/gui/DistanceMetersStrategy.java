/*
 * Formats a distance in centimetres as metres with a decimal part and an " m" suffix, handling the
 * sign apart from the magnitude.
 */
package britevan.gui;

public class DistanceMetersStrategy extends DistanceStrategy {
    public static final int METER_TO_CM_FACTOR = 100;

    //////////////////////////////////////////////////////////////////////////////
    // Fields
    //////////////////////////////////////////////////////////////////////////////
    public static final DistanceMetersStrategy INSTANCE
        = new DistanceMetersStrategy();

    //////////////////////////////////////////////////////////////////////////////
    // DistanceStrategy methods
    //////////////////////////////////////////////////////////////////////////////
    public String format(long value) {
        boolean isNegative = value < 0;
        if (isNegative) {
            // The magnitude is formatted and the minus sign put in front, so -5 becomes -0.05 m.
            value = -value;
            return formatAbsolute("-", value);
        }
        return formatAbsolute("", value);
    }

    private String formatAbsolute(String negSign, long value) {
        long wholeMeters = value / METER_TO_CM_FACTOR;
        long decimalCentimeters = value % METER_TO_CM_FACTOR;
        String formattedDecimal = new Long(decimalCentimeters).toString();

        // The fraction keeps two digits, except multiples of ten, which keep one: 305 gives 3.05
        // m, 347 gives 3.47 m, 350 gives 3.5 m, and 300 gives 3.0 m.
        if ((decimalCentimeters < 10) && (decimalCentimeters > 0)) {
            formattedDecimal = new StringBuffer().append("0").append(formattedDecimal).toString();
        }
        else if (decimalCentimeters % 10 == 0) {
            formattedDecimal = new StringBuffer().append("").append(decimalCentimeters / 10).toString();
        }

        return new StringBuffer(negSign).append(wholeMeters).append('.').append(formattedDecimal).append(
            " m").toString();
    }
}
