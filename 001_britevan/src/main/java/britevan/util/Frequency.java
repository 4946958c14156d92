/*
 * Formats a signed frequency count as text with a decimal fraction and a unit suffix, where 1000
 * counts make one Hz. The sign is split off first, a unit is picked from the magnitude, and the
 * fraction is written one digit at a time.
 */
package britevan.util;

/**
 * A frequency is a long.
 */
public class Frequency {

    /**
     * Normalize frequency.  Find the appropriate prefix (GHz, MHz, etc.).
     */
    public static String normalize(final long frequency) {

        boolean negative;
        long freq;
        if (frequency < 0) {
            freq = -frequency;
            negative = true;
        } else {
            freq = frequency;
            negative = false;
        }

        long divisor;
        String suffix;
        // Each unit covers magnitudes below 1000 of the next one; for example, 1500000 falls in
        // the kHz range with divisor 1000000.
        if (freq < 1000000L) {
            divisor = 1000L;
            suffix = " Hz";
        } else if (freq < 1000000000L) {
            divisor = 1000000L;
            suffix = " kHz";
        } else if (freq < 1000000000000L) {
            divisor = 1000000000L;
            suffix = " MHz";
        } else {
            divisor = 1000000000000L;
            suffix = " GHz";
        }

        long whole = freq / divisor;
        long rest = freq % divisor;

        StringBuffer buf = new StringBuffer();
        if (negative) buf.append('-');
        buf.append(whole);
        if (rest != 0) {
            buf.append('.');
            divisor /= 10;
            // Emits one fraction digit per pass and stops once the remainder is zero, so trailing
            // zeros are dropped and inner ones kept: 1050000 gives rest 50000, digits 0 then 5, so
            // the result is "1.05 kHz".
            while (divisor > 0 && rest != 0) {
                buf.append((char) (rest / divisor + '0'));
                rest %= divisor;
                divisor /= 10;
            }
        }
        buf.append(suffix);
        return buf.toString();
    }

    /**
     * Delete a char from a <code>StringBuffer</code>
     */
    private static void deleteCharAt(final StringBuffer buf, final int index) {
        // Rebuilds the buffer as everything before index followed by everything after it.
        final String str = buf.toString();
        final String tail = str.substring(index + 1);
        buf.setLength(index);
        buf.append(tail);
    }
}
