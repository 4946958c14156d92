package britevan.measurement;

import britevan.gui.ChannelAdjustmentStrategy;
import britevan.gui.valueobject.ValueInterface;
import britevan.util.chanstd.Band;
import britevan.util.chanstd.BandSelector;

/**
 * Actuator to display an internal long value as
 * frequency or channel.
 */
public class FrequencyActuator extends LongActuator {
	private FrequencyUnits frequencyUnits = new FrequencyUnits();
	private boolean channelMode;

	/**
	 * Creates a FrequencyActuator where the modelValue is stored in hectohertz.
	 */
	public static FrequencyActuator createHectohertz(String modelValue, String displayValue, String label) {
		FrequencyActuator actuator = new FrequencyActuator(modelValue, displayValue, label);
		actuator.setWebPlugConversion(WebplugConversions.createHectohertz(actuator, modelValue, displayValue));
		return actuator;
	}

	/**
	 * Creates a FrequencyActuator where the modelValue is stored in kilohertz.
	 */
	public static FrequencyActuator createKilohertz(String modelValue, String displayValue, String label) {
		FrequencyActuator actuator = new FrequencyActuator(modelValue, displayValue, label);
		actuator.setWebPlugConversion(WebplugConversions.createKilohertz(actuator, modelValue, displayValue));
		return actuator;
	}

	/**
	 * Creates a global actuator where the modelValue is stored in kilohertz.
	 */
	public static FrequencyActuator createGlobalKilohertz(String modelValue, String displayValue, String label) {
		FrequencyActuator actuator = new FrequencyActuator(modelValue, displayValue, label);
		actuator.setWebPlugConversion(WebplugConversions.createGlobalKilohertz(actuator, modelValue, displayValue));
		return actuator;
	}

	public FrequencyActuator(String modelValue, String displayValue, String label) {
		super(modelValue, displayValue, label);
		// Frequency mode is the starting state of every new actuator.
		configureForFreq(label);
	}

	/**
	 * Configures the actuator to respond to changes and show the actuator in frequency mode rather than channels.
	 */
	public void configureForFreq(String label) {
		channelMode = false;
		setLabel(label);
		setUnitsFactory(frequencyUnits);
		setPalette(Palette.createUnsignedDecimal());
		// This drops the channel adjustment strategy, so increments are applied in plain frequency
		// units.
		setAdjustmentStrategy(null);
		fireValueChanged();
	}

	/**
	 * Configures the actuator to respond to changes and show the actuator in channel mode rather than frequencies.
	 */
	public void configureForChannels(String label, BandSelector bandSelector, ValueInterface channelStep) {
		channelMode = true;
		setLabel(label);
		setUnitsFactory(new ChannelUnits(bandSelector));
		setPalette(Palette.createUnsignedInteger());
		// In channel mode, adjustments follow the channel step and band.
		setAdjustmentStrategy(new ChannelAdjustmentStrategy(channelStep, bandSelector));
		fireValueChanged();
	}

	private void setAdjustmentStrategy(ChannelAdjustmentStrategy adjustmentStrategy) {
		getValidator().setAdjustmentStrategy(adjustmentStrategy);
	}

	public void configureForChannelCount(String label, BandSelector bandSelector) {
		channelMode = false;
		setLabel(label);
		setUnitsFactory(new ChannelCountUnits(bandSelector));
		setPalette(Palette.createUnsignedInteger());
		
		String stringValue = toString();
		// The displayed value is parsed back through the new units, so the stored value can be
		// compared in channel-count terms.
		long value = getUnitsFactory().getUnits()[0].longValue(stringValue);
		long minBandWidth = Band.getCurrentBandChannelWidth(bandSelector);
		// The value is clamped up to the current band's channel width.
		if(value < minBandWidth) {
			value = minBandWidth; 
		}
		// A new value is sent only when clamping changed it. Otherwise listeners are just told
		// that the display changed.
		if(value != longValue()) {
			send(value);
		}
		else {
			fireValueChanged();
		}
	}
}
