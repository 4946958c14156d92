package britevan.gui.marker;

import britevan.gui.analyzer.TraceAnalyzer;
import britevan.measurement.LongActuator;

/**
 * Steps by index like its parent, but shows values as offsets from baseValue, read at each
 * conversion so later changes to the base are picked up.
 */
class RelativeSteppingValidator
	extends IndexSteppingValidator
{

	// for converting to/from relative
	private LongActuator baseValue;

	// public constructor
	public RelativeSteppingValidator(TraceAnalyzer analyzer, LongActuator baseValue)
	{
		super(analyzer);

		this.baseValue = baseValue;
	}

	////////////////////////////////////////////////////////////////////////
	// conversion methods overridden here
	////////////////////////////////////////////////////////////////////////

	/**
	 * Convert an absolute value to a relative value
	 */
	protected long convertAbsoluteToRelative(long absolute)
	{
		// Example: absolute 1500 with base 1000 gives relative 500; convertRelativeToAbsolute
		// reverses this exactly.
		return absolute - baseValue.longValue();
	}

	/**
	 * Convert a relative value back to an absolute value
	 */
	protected long convertRelativeToAbsolute(long relative)
	{
		return relative + baseValue.longValue();
	}
}
