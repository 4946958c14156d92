/*
 * A frequency actuator, built only through createKilohertz, whose increment and decrement step by
 * percentage through PercentageAdjustmentStrategy instead of adding a fixed amount. Each step runs
 * on a local copy, and the final result is stored with one setValue call.
 */
package britevan.measurement;

import britevan.gui.PercentageAdjustmentStrategy;

public class AntennaFrequencyActuator extends FrequencyActuator {
	
	public static final int RESOLUTION = 1000;
	static final int MIN_FREQ = 0;
	/**
	 * Upper bound of 2,500,000,000 for the validator created in createKilohertz.
	 */
	static final long MAX_FREQ = 2500000000L;
		
	private final PercentageAdjustmentStrategy percentageAdjustmentStrategy = new PercentageAdjustmentStrategy(RESOLUTION);

	private AntennaFrequencyActuator(String topic, String propertyName, String label) {
		super(topic, propertyName, label);
	}
	
	public void increment(int count) {
		long value = longValue();
		// Applies stepUp once per count and each step builds on the previous result, so a count of
		// 3 compounds three percentage steps.
		while (count != 0) {
			value = percentageAdjustmentStrategy.stepUp(value);
			count--;
		}
		setValue(value);
	}
	
	public void decrement(int count) {
		long value = longValue();
		while (count != 0) {
			value = percentageAdjustmentStrategy.stepDown(value);
			count--;
		}
		setValue(value);
	}
	
	public static FrequencyActuator createKilohertz(String topic, String propertyName, String label, long value) {
		AntennaFrequencyActuator actuator = new AntennaFrequencyActuator(topic, propertyName, label);
		// The validator is installed before the starting value is stored.
		actuator.setValidator(new RangeValidator(MIN_FREQ, MAX_FREQ, 3));
		actuator.setValue(value);
		return actuator;
	}
}
