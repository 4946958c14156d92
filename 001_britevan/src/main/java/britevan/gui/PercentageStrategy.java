package britevan.gui;

import britevan.util.UIHelper;

/**
 * Puts a % after the number. The value is a fixed point number with the given number of decimal digits.
 * E.g. 6789 with [numberOfDecimalDigits]=2 means 67.89.
 */
public class PercentageStrategy extends FixedPointNumberFieldStrategy
{
	private final static int power = 2;
	private final int decimalPlaces;

	public PercentageStrategy(int numberOfDecimalDigits)
	{
		super(numberOfDecimalDigits, "%");
		this.decimalPlaces = numberOfDecimalDigits;
	}

	public String format(long value)
	{
		// The cast to int truncates values outside the int range.
		return addUnitsToValue(UIHelper.formatFixedByPower((int)value, decimalPlaces, power));
	}
}
