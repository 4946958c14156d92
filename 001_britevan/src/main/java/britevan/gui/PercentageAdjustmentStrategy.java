package britevan.gui;

import britevan.util.FastMath;

/**
 * Implements an adjustment strategy with a percentage like stepping.
 * <p>
 * The step size is a power of ten derived from the order of magnitude of the
 * value being adjusted, offset by the configured number of steps. Scrolling
 * uses a tenth of that step size per click.
 */
public class PercentageAdjustmentStrategy implements AdjustmentStrategy
{
	private final int stepSizeLog10;

	public PercentageAdjustmentStrategy()
	{
		this(10);
	}

	public PercentageAdjustmentStrategy(int steps)
	{
		// With the default of 10 steps this is log10(10) - 1 = 0.
		stepSizeLog10 = FastMath.log10(steps) - 1;
	}

	public long stepUp(final long value)
	{
		return doStep(value, false, 1);
	}

	public long stepDown(final long value)
	{
		return doStep(value, true, 1);
	}

	public long scroll(final long value, final int numClicks)
	{
		// A negative click count steps down. Each click moves a tenth of the normal step.
		final boolean stepDown = numClicks < 0;
		long currValue = value;
		int clicksRemaining = Math.abs(numClicks);
		while (clicksRemaining > 0)
		{
			currValue = doStep(currValue, stepDown, 10);
			clicksRemaining--;
		}
		return currValue;
	}

	/**
	 * Tries a tenth of the step first and keeps it only if it puts the value into a smaller
	 * magnitude band. This makes stepping down across a power of ten land on the finer grid.
	 */
	private long doStep(final long value, final boolean stepDown, final int divisor)
	{
		final long stepSize = calcStepAndDivide(value, divisor);
		long next = stepSize / 10;
		next = stepDown ? value - next : value + next;
		if (calcStepAndDivide(next, divisor) < stepSize)
			return next;

		// otherwise step by the full step size
		return stepDown ? value - stepSize : value + stepSize;
	}

	private long calcStepAndDivide(final long value, final int divisor)
	{
		return calcStep(value) / divisor;
	}

	/**
	 * Step is based on value / 1000, so values under 1000 use the minimum. E.g. 5000 gives
	 * log10(5) = 0 and a step of 10^(0 - 0 + 3) = 1000.
	 */
	private long calcStep(long value)
	{
		value = Math.abs(value / 1000);
		if (value < 1)
			value = 1;
		return FastMath.pow10(FastMath.log10((int)value) - stepSizeLog10 + 3);
	}
}
