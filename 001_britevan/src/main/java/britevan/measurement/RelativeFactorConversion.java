package britevan.measurement;

import britevan.util.FastMath;

class RelativeFactorConversion extends FactorConversion
{
    LongActuator actuator;

    public RelativeFactorConversion(String factor, String units, LongActuator actuator)
    {
        super(factor, units);
        this.actuator = actuator;
    }
    /**
     * The factor argument is ignored and the step is always taken from the current actuator value.
     */
    public long increment(int value, int factor)
    {
        return super.increment(value, getStep());
    }
    int getStep()
    {
        return calculateTruncatedPercentIncrement(actuator.intValue(), 10);
    }

    // Computes a percent increment based on the value to be incremented.
    // The percent increment is truncated to significant figures.
    public static int calculateTruncatedPercentIncrement(int value, int pct)
    {
        // For example, value 4500 with pct 10 gives exponents 3 and 1, so the step is 100. Values
        // below pct give a step of 1.
        int valueExp = FastMath.log10(Math.abs(value));
        int pctExp   = FastMath.log10(pct);

        if (valueExp < pctExp)
            valueExp = pctExp;

        return FastMath.pow10(valueExp - pctExp);
    }

}
