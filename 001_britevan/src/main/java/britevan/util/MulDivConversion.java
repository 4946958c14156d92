/*
 * Scales a long by multiplier/divider and by outputScale in integer steps: the whole quotient is
 * scaled, then the leftover is rescaled and added. For multiplier 1, divider 3, outputScale 10 and
 * input 10, the quotient is 3, the remainder 10 and part2 is 3, giving 33.
 */
package britevan.util;

class MulDivConversion implements Conversion {

    private final int multiplier, divider, outputScale;

    MulDivConversion(final int multiplier, final int divider, final int outputScale) {
        this.multiplier = multiplier;
        this.divider = divider;
        this.outputScale = outputScale;
    }

    public long convert(final long input) {
        final long part1;
        {
            final long quotient = multiplier * input / divider;
            final long remainder = input * outputScale - ((divider * quotient * outputScale) / multiplier);
            final long part2 = (multiplier * remainder) / divider;
            part1 = quotient * outputScale + part2;
        }
        return part1;
    }
}
