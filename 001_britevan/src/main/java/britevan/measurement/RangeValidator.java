package britevan.measurement;

import britevan.util.FastMath;

/**
 * Validates a value by checking whether it lies within a given range.
 */

public class RangeValidator extends AbstractValidator
{
    private final long min;
    private final long max;

    public RangeValidator(long min, long max)
    {
        this(min, max, 0);
    }

    /**
     * Construct a range validator
     * @param min min allowed value
     * @param max max allowed value
     * @param decimalPlace power of ten used for rounding
     */
    public RangeValidator(long min, long max, int decimalPlace)
    {
        this.min = min;
        this.max = max;
        // rounding is inherited from the base class. With decimalPlace 2 it is 100, and round uses
        // it in validValue.
        rounding = FastMath.pow10(decimalPlace);
    }

    /**
     * An overshoot saturates at max instead of wrapping. Long overflow past Long.MAX_VALUE would
     * instead give a negative value and return max.
     */
    protected long doIncrement(long value, int step)
    {
        long result = this.max;
        value += step;
        if (isValid(value))
        {
        result = value;
        }
        return result;
    }

    protected long doDecrement(long value, int step)
    {
        long result = this.min;
        value -= step;
        if (isValid(value))
        {
        result = value;
        }
        return result;
    }

    public boolean isValid(long value)
    {
        return value <= this.max && value >= this.min;
    }
    /**
     * Text that is not a number, or is null, is reported as invalid instead of throwing.
     */
    public boolean isValid(String value)
    {
        try
        {
            return isValid(Long.parseLong(value));
        }
        catch (NumberFormatException e)
        {
        }
        return false;
    }

    /**
     * Values at or beyond a bound are returned unrounded as the bound. Only values strictly inside
     * the range are rounded.
     */
    public long validValue(long value)
    {
        if (value >= this.max) {
            return this.max;
        }
        if (value <= this.min) {
            return this.min;
        }
        return round(value);
    }

}
