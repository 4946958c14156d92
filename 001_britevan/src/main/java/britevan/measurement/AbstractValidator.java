package britevan.measurement;

import britevan.gui.AdjustmentStrategy;

/**
 * Base validator; when an adjustment strategy is set, steps come from it instead of the subclass's
 * doIncrement and doDecrement.
 */
public abstract class AbstractValidator implements Validator {


	protected AdjustmentStrategy adjustmentStrategy;

	protected int rounding = 1;

	protected abstract long doIncrement(long value, int min);
	protected abstract long doDecrement(long value, int min);


	public long increment(long value, int min) {
		if (adjustmentStrategy != null) {
			return stepValue(value, min);
		}
		else {
			return doIncrement(value,min);
		}
	}

	public long decrement(long value, int min) {
		if (adjustmentStrategy != null) {
			// The count is negated so stepValue knows to step down.
			return stepValue(value, -min);
		}
		else {
			return doDecrement(value,min);
		}
	}

	/**
	 * Applies |min| strategy steps, rounding each away from the start onto a multiple of rounding,
	 * then clamps the result to a legal value.
	 */
	private long stepValue(long value, int min) {
		long result = value;
		for (int i = Math.abs(min); i-- > 0; ) {
			if (min < 0) {
				result = roundDown(adjustmentStrategy.stepDown(result));
			}
			else {
				result = roundUp(adjustmentStrategy.stepUp(result));
			}
		}
		return validValue(result);
	}

	/**
	 * Uses flooring division, so the result is the nearest multiple at or below the value for both
	 * positive and negative values.
	 */
	private long roundDown(long value) {
		if (value % rounding == 0) {
			return value;
		}
		else {
			return Math.floorDiv(value, rounding) * rounding;
		}
	}

	private long roundUp(long value) {
		if (value % rounding == 0) {
			return value;
		}
		else {
			return (Math.floorDiv(value, rounding) + 1) * rounding;
		}
	}


	public void setAdjustmentStrategy(AdjustmentStrategy adjustmentStrategy) {
		this.adjustmentStrategy = adjustmentStrategy;
	}

	/**
	 * Rounds half away from zero, e.g. rounding 1000: 1500 gives 2000 and -1500 gives -2000.
	 */
	protected long round(long rawSetting) {
		int half = (rawSetting > 0) ? rounding / 2 : -1 * (rounding / 2);
		return ((rawSetting + (half)) / rounding * rounding);
	}

	/**
	 * Given a (possibly illegal) value, return the closest legal value.
	 */
	public abstract long validValue(long value);
	
	/**
	 * Test whether the specified value is a legal value for the specified value object.
	 */
	public abstract boolean isValid(long value);

	/**
	 * Test whether the specified string is a legal value for the specified value object.
	 */
	public abstract boolean isValid(String valueStr);
}
