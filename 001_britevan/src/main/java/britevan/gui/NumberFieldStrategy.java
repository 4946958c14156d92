package britevan.gui;

import britevan.util.Text;
import britevan.util.UIHelper;

import java.awt.FontMetrics;

/** Base class to strategize how the front panel should format number strings and step up/down them. */
public class NumberFieldStrategy
{
	private final String units;
	private AdjustmentStrategy adjustmentStrategy = new PercentageAdjustmentStrategy();

	public NumberFieldStrategy()
	{
		this.units = null;
	}

	public NumberFieldStrategy(String units)
	{
		this.units = units;
	}

	/**
	 * Appends the units after a single space; formatWithUnits splits on that space to separate
	 * number and units.
	 */
	protected final String addUnitsToValue(String value)
	{
		if (units != null)
			return value + " " + units;
		return value;
	}
	
	protected final String getUnits()
	{
		return units;
	}

	/**
	 * When there are no units, the Enter text stands in as the label.
	 */
	protected String getUnitsOrEnter()
	{
		return units != null ? units : Text.Enter;
	}

	/** Formats a value for display in the front panel number parameter gui element.
	 * @param value value to format.
	 */
	public String format(long value)
	{
		return addUnitsToValue(String.valueOf(value));
	}

	/** Similar to format(long value) but the value is split into string (parts[0]) and units (parts[1]). */	
	public String[] formatWithUnits(long value, String[] parts)
	{
		UIHelper.split(format(value), ' ', parts);
		return parts;
	}

	/**
	 * Returns a formatted value string.
	 * Must fit in the maxWidth for the specified FontMetrics
	 */
	public String format(long value, FontMetrics metrics, int maxWidth)
	{
		// the fontmetrics and width are ignored here
		return format(value);
	}

	/**
	 * Integer-only by default; subclasses allow decimal entry by overriding this.
	 */
	public boolean decimalEntryAllowed()
	{
		return false;
	}

	public AdjustmentStrategy getAdjustmentStrategy()
	{
		return adjustmentStrategy;
	}

	public void setAdjustmentStrategy(AdjustmentStrategy adjustmentStrategy)
	{
		this.adjustmentStrategy = adjustmentStrategy;
	}
}
