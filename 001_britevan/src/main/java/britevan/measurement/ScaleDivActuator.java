package britevan.measurement;

import britevan.util.Text;

/**
 * Scale per division held in thousandths of a dB, so 1000 stores 1 dB and the allowed range is 1
 * dB to 20 dB.
 */
public class ScaleDivActuator extends LongActuator {
    private static final int FACTOR     = 1000;
    private static final int MIN_VALUE  = 1 * FACTOR;
    private static final int MAX_VALUE  = 20 * FACTOR;
    private final RangeValidator rangeValidator;
    
    /** Constructs a ScaleDivActuator object that represents the scale per division.
     * @param topic the topic containing the property
     * @param initialValue the initial value of the scale/div property.
     */
    ScaleDivActuator(String topic, int initialValue) {
        super(topic, SettingsModel.KEY_DB_SCALE_DIV, Text.Scale_slash_Div, initialValue);
        rangeValidator = new RangeValidator(MIN_VALUE, MAX_VALUE);
        // The initial value is checked before the validator is installed, so a bad default fails
        // at construction rather than being clamped or ignored later.
        if (!rangeValidator.isValid(initialValue)) {
            throw new IllegalArgumentException("Default value out of range.  Allowable range is " + MIN_VALUE + " to " + MAX_VALUE);
        }
        setConversion(new FactorConversion("dB", FACTOR));
        setValidator(rangeValidator);
        // One step of FACTOR moves the scale by exactly 1 dB.
        setIncrement(FACTOR);
    }
    
    public ScaleDivActuator(String topic) {
        this(topic, MIN_VALUE);
    }

    /**
     * Every step is sent immediately after the local value changes.
     */
    public void increment(int val) {
        super.increment(val);
        send();
    }
    
    public void decrement(int val) {
        super.decrement(val);
        send();
    }
}
