/*
 * Holds one Conversion as the default units, starting as a new Conversion; getUnits offers only
 * that one, and toString formats an x value with whichever default is current.
 */
package britevan.measurement;

import britevan.gui.valueobject.Conversion;

public class DefaultUnitsFactory extends UnitsFactory {

	private Conversion defaultUnits = new Conversion();
	
	public DefaultUnitsFactory() {
	}

	public Conversion[] getUnits() {
		return new Conversion[] { defaultUnits };
	}

	public String toString(long xValue) {
		return getDefaultUnits().toString(xValue);
	}

	public Conversion getDefaultUnits() {
		return defaultUnits;
	}

	public void setDefaultUnits(Conversion defaultUnits) {
		this.defaultUnits = defaultUnits;
	}

}
