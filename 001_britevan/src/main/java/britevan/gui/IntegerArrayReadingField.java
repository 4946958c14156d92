/*
 * Shows one element of an integer-array reading from a fixed Measurement. The raw value is divided
 * by a scale factor and then formatted to a set number of decimals.
 */
package britevan.gui;

import britevan.measurement.Measurement;

public class IntegerArrayReadingField extends ReadingField {
	protected int arrayIndex;
	protected float divisor;
	protected int decimalPlace;
	protected Measurement measurement;
	
	public IntegerArrayReadingField(Measurement measurement, String label, String units, int readingIndex, int arrayIndex, float divisor, int decimalPlace) {
		super(label, units, readingIndex);
		this.arrayIndex = arrayIndex;
		this.divisor = divisor;
		this.decimalPlace = decimalPlace;
		this.measurement = measurement;
	}

	public String getLabel() {
		return super.getLabel();
	}
	
	public String getValue() {
		// The float cast keeps the fraction, so a raw 1234 with divisor 100 passes 12.34 to
		// formatValue, not 12.
		return formatValue((float)measurement.getIntegerArrayReadingValue(getReadingIndex(), arrayIndex)/divisor, decimalPlace);
	}
}
