package britevan.gui;

import britevan.util.Frequency;

/**
 * Presentation Strategy for frequency numbers.  The frequency number
 * is stored as a long integer in Hz, or in milliHz in millihertz mode.
 */
public class FrequencyStrategy extends NumberFieldStrategy
{
	private FrequencyStrategy(boolean useMilliHzScaling, int decimalPlaces) {
	    this.useMilliHzScaling = useMilliHzScaling;
	    this.decimalPlaces = decimalPlaces;
	}
	
    public FrequencyStrategy()
    {
    }
    
    public static FrequencyStrategy createMillihertzFrequencyStrategy() {
        return new FrequencyStrategy(true, 3);
    }
    public static FrequencyStrategy createWithMaxDecimalPlaces(int maxDecimalPlaces) {
        return new FrequencyStrategy(false, maxDecimalPlaces);
    }
	
	/**
	 * Return the number as a formatted string.
	 * @param frequency  the frequency in Hz, or in milliHz in millihertz mode
	 * @return the formatted number
	 */
	public String format(long frequency)
	{
		String formatted = Frequency.normalize( convertFrequencyToMilliHertz(frequency));
		// With no limit (-1), or no decimal point, the normalized text is returned as it is.
		if( decimalPlaces== -1 || formatted.indexOf(".") == -1 )
			return formatted;
		
		// keep the decimal point and at most decimalPlaces digits, then the unit
		StringBuffer buff = new StringBuffer(formatted.substring(0,formatted.indexOf(".")));
		int i2 = formatted.indexOf(".");
		// Copies the point plus up to decimalPlaces digits, stopping at the space before the unit;
		// e.g. "1.23456 GHz" with 2 places gives "1.23 GHz".
		for( int i = 0; formatted.charAt(i2) != ' ' && (i < decimalPlaces + 1); i++)
		{
			buff.append( formatted.charAt(i2++) );
		}
		// Assumes the normalized text contains a space before the unit.
		buff.append(formatted.substring(formatted.indexOf(" ")));
		return buff.toString();
	}

	/**
	 * Decimal values may be entered for frequencies.
	 */
    public boolean decimalEntryAllowed() {
        return true;
    }
    
    public boolean isMilliHzMode() {
        return useMilliHzScaling;
    }

    private boolean useMilliHzScaling;
	private int decimalPlaces = -1;
    /**
     * Converts a value to milliHz unless it is already stored in milliHz.
     */
    private long convertFrequencyToMilliHertz(long value) {
        if( useMilliHzScaling ) {
        	return value;
        }else{
        	// Hz values are scaled by 1000 because normalize takes milliHz; 2 Hz becomes 2000.
        	return value*1000;
        }
    }
}
