/*
 * Number field strategy that shows a value in fixed-point form with a set number of decimal
 * places, followed by any unit postfix. A decimal point is allowed during entry only when the
 * number of places is above zero.
 */
package britevan.gui;

import britevan.util.UIHelper;

public class FixedPointNumberFieldStrategy extends NumberFieldStrategy
{

	private final int decimalPlaces;

	public FixedPointNumberFieldStrategy(int decimalPlaces)
	{
		super();
		this.decimalPlaces = decimalPlaces;
	}

	public FixedPointNumberFieldStrategy(int decimalPlaces, String postfix)
	{
		super(postfix);
		this.decimalPlaces = decimalPlaces;
	}

	public String format(long value)
	{
		// The value is narrowed to int and passed to UIHelper.formatFixed, then the units are
		// appended.
		return addUnitsToValue(UIHelper.formatFixed((int)value, decimalPlaces));
	}

	public boolean decimalEntryAllowed()
	{
		return decimalPlaces > 0;
	}
}
