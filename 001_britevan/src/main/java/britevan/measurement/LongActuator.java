/*
 * Implements an actuator for a long numeric setting. Each new value passes through a Validator,
 * the UnitsFactory supplies the display conversion and step size, and a WebplugConversion carries
 * send and receive. Static factories set up dB fixed-point, percent, power and watts variants by
 * swapping validator, conversion, palette and increment after construction. setValidator
 * revalidates the current value at once, while setValue ignores values that validate to the
 * current one.
 */
package britevan.measurement;

import britevan.gui.valueobject.Conversion;
import britevan.gui.valueobject.Value;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.util.FastMath;
import britevan.util.Text;

/**
 * This class is one of several different types of UI control classes (actuators).  It provides 
 * a moderately generic interface to monitor or change the operational parameters associated 
 * with this type of actuator.
 *
 */
public class LongActuator extends AbstractActuator {
    /**
     * setConversion and the constructors change this factory's default units, and setUnitsFactory
     * replaces it entirely.
     */
    private UnitsFactory units = new DefaultUnitsFactory();
    /**
     * Accepts any value and steps by plain addition until a real validator is set.
     */
    private Validator validator = new NullValidator();
    private WebplugConversion webPlugConversion;

    public static LongActuator createRefLevelActuator(String topic, int minValue, String units, int min, int max, ScaleDivActuator scaleDiv) {
        // minValue is used as the initial value, and the validator then adjusts it to the range.
        final LongActuator w = new LongActuator(topic, "dbReferenceLevel", Text.Ref_Level, minValue);
        w.setConversion(FactorConversion.createFixedPoint(units, 1000, scaleDiv));
        w.setValidator(new RangeValidator(min, max, 2));
        // The palette is signed only when the minimum is negative.
        w.setPalette(min < 0 ? Palette.createSignedDecimal() : Palette.createUnsignedDecimal());
        return w;
    }

    public static LongActuator createNumAverages(String topic, int max) {
        LongActuator w = new LongActuator(topic, "numAvg", Text.Average);
        w.setValidator(new RangeValidator(0L, max));
        return w;
    }

    public static LongActuator createLoss(String topic, String propName, String label, int minValue) {
        // Global variant, built without the channel parameter.
        LongActuator result = createGlobalActuator(topic, propName, label, minValue);
        result.setValidator(new RangeValidator(0L, 100000L, 2));  // never negative
        result.setIncrement(100);
        result.setConversion(FactorConversion.createFixedPoint("dB", 1000));
        result.setPalette(Palette.createSignedDecimal());
        return result;
    }


    public static LongActuator createStashingLoss(String topic, String stashType, int minValue) {
        // Property name is "stashing" plus stashType, for example "X" gives "stashingX", and the
        // label is empty.
        LongActuator w = new LongActuator(topic, "stashing" + stashType, "", minValue);
        w.setValidator(new RangeValidator(0L, 100000L, 2));  // never negative
        w.setIncrement(100);
        w.setConversion(FactorConversion.createFixedPoint("dB", 1000));
        w.setPalette(Palette.createSignedDecimal());

        return w;

    }

    /**
     * A global command is one that should by sent w/o the channel parameter.
     */
    static LongActuator createGlobalActuator(String topic, String pname, String label, int minValue) {
        LongActuator w = new LongActuator(topic, pname, label, minValue);
        // Replaces the identity conversion the constructor installed.
        w.setWebPlugConversion(WebplugConversions.createGlobal(w, topic, pname));
        return w;
    }

    static LongActuator createPercentActuator(String topic, String pname, String label, int maxValue, int base) {
        LongActuator w = new LongActuator(topic, pname, label);
        // Decimal places come from FastMath.log10 of base minus one.
        w.setValidator(new RangeValidator(0L, maxValue, FastMath.log10(base - 1)));
        w.setConversion(FactorConversion.createPercent(base));
        w.setIncrement(100);
        w.setPalette(Palette.createUnsignedDecimal());
        return w;
    }

    static LongActuator createPower(String topic, String propName, String label) {
        // Default power range is -100000 to 100000 with 2 decimals.
        return createPower(topic, propName, label, new RangeValidator(-100000L, 100000L, 2));
    }

    static LongActuator createPower(String topic, String propName, String label, RangeValidator validator) {
        LongActuator w = new LongActuator(topic, propName, label);
        w.setValidator(validator);
        w.setConversion(FactorConversion.createFixedPoint("dB", 1000));
        w.setPalette(Palette.createSignedDecimal());
        w.setIncrement(1000);

        return w;
    }
    /** Power actuator that displays and steps its value in watts. */

    static LongActuator createWattsPower(String topic, String propName, String label, String minStr, String maxStr) {
        LongActuator w = new LongActuator(topic, propName, label);
        // The watts conversion parses the min and max strings into the longs the range validator
        // keeps.
        Conversion wattsConversion = DbmUnitsFactory.getWattsConversion();
        // A separate factory instance, so setting watts as default units affects only this
        // actuator.
        DbmUnitsFactory wattsActuatorUnitsFactory = new DbmUnitsFactory();
        wattsActuatorUnitsFactory.setDefaultUnits(wattsConversion);

        w.setValidator(new RangeValidator(wattsConversion.longValue(minStr), wattsConversion.longValue(maxStr))
        {
            // Decrement reuses increment with the step negated.
            public long decrement(long longWatts, int increment) {
                return increment(longWatts, -increment);
            }

            // Increments Watts value and converts back to dbm.
            public long increment(long longDbm, int increment) {
                // The value is divided by 10000, raised as a power of ten, rounded to a multiple
                // of 100 and moved 100 per step before log10 and scaling back. Example: 20000
                // gives 100.0, then (int)150.0/100 = 1, then 200 for one step, then log10 gives
                // 2.30103 and the result is 23010. A result of zero or below makes the logarithm
                // -Infinity or NaN before the long cast.
                double dbm = longDbm / 10000.0;
                double milliWatts = Math.pow(10.0, dbm);
                int incrementValue = 100; // NOTE: This can be adjusted
                // Round to a multiple of the increment value, then step
                milliWatts = (int)(milliWatts + 50.0) / incrementValue;
                milliWatts = milliWatts * incrementValue + incrementValue * increment;
                dbm = Math.log(milliWatts) / Math.log(10.0);
                longDbm = (long)(dbm * 10000.0);
                return longDbm;
            }

        });

        // Replaces the default factory, so later setConversion calls target the watts factory.
        w.setUnitsFactory(wattsActuatorUnitsFactory);
        w.setPalette(Palette.createUnsignedDecimal());

        return w;
    }

    // End factory methods

    public LongActuator(String topic, String propName, String label) {
        // Initial value 0 with a plain Conversion.
        this(new Conversion(), topic, propName, label, 0L);
    }

    public LongActuator(String topic, String propName, String label, long minValue) {
        this(new Conversion(), topic, propName, label, minValue);
    }

    public LongActuator(String topic, String propName, String label, long minValue, Validator validator) {
        this(new Conversion(), topic, propName, label, minValue);
        // Assigned directly, so unlike setValidator the initial value is not revalidated.
        this.validator = validator;
    }

    public LongActuator(String topic, String propName, String label, Conversion units) {
        this(units, topic, propName, label, 0L);
    }

    public LongActuator(Conversion units, String topic, String propName, String label, long value) {
        // The value object carries the label and the initial long value.
        super(Value.createValue(label, value));
        this.webPlugConversion = WebplugConversions.createIdentity(this, topic, propName);
        // Field initializers have run after super, so the default units factory exists here.
        this.units.setDefaultUnits(units);

        // Default palette; several factories replace it.
        setPalette(Palette.createUnsignedInteger());
    }


    public void receive(Command command) {
        webPlugConversion.receive(command);
    }

    public Command buildInitialGet(Command get) {
        return webPlugConversion.buildInitialGet(get);
    }

    public String getTopic() {
        return webPlugConversion.getTopic();
    }

    public Validator getValidator() {
        return validator;
    }

    public void setValidator(Validator validator) {
        this.validator = validator;
        // Passes the current value through the new validator's validValue and writes it back, so
        // it conforms from now on.
        long newValue = validator.validValue(getValueObject().longValue());
        ValueInterface v = getValueObject();
        v.setValue(newValue);
        setValueObject(v);
    }

    public String getPropertyName() {
        return webPlugConversion.getPropertyName();
    }


    /** Updates the local value. */
    public void setValue(long longValue) {
        // Validation comes before the comparison, so input that maps to the current value does
        // nothing.
        long newValue = getValidator().validValue(longValue);
        if (newValue == longValue()) {
            return;  // value unchanged
        }
        ValueInterface v = getValueObject();
        v.setValue(newValue);
        setValueObject(v);
    }

    public void send() {
        webPlugConversion.send();
    }

    public void send(Conversion c, String value) {
        send(c.longValue(value));
    }

    /** Presently also sends the command to hardware! Watch loops. */
    public void send(long newValue) {
        // send runs even when setValue made no change.
        setValue(newValue);
        send();
    }

    /**
     * Sometimes the underlying model value is a number but we want to
     * display a string, like the power levels for the signal generator.
     */
    public void setValue(String newValue) {
        setValue(getConversion().longValue(newValue));
    }

    public void setValue(int value) {
        setValue((long) value);
    }

    public boolean isValid() {
        // Checks the text toString produces through the units factory.
        return getValidator().isValid(toString());
    }

    /** Uses the underlying default units. */
    public boolean isValid(String text) {
        // Parses with the factory's current default units.
        return isValid(text, units.getDefaultUnits());
    }

    public boolean isValid(String text, Conversion conversion) {
        try {
            // Unparseable text yields false rather than an exception.
            return validator.isValid(conversion.longValue(text));
        }
        catch (NumberFormatException e) {
            return false;
        }
    }

    public String getUnits() {
        return getConversion().getLabel();
    }

    public void setUnits(String newUnits) {
        // Replaces the default units with a new UnitsConversion for this label.
        setConversion(new UnitsConversion(newUnits));
    }



    public String toString() {
        // A factory such as FrequencyUnits may choose a unit per value here.
        return getUnitsFactory().toString(longValue());
    }


    public Conversion getConversion() {
        return units.getDefaultUnits();
    }

    public void setConversion(Conversion conversion) {
        units.setDefaultUnits(conversion);
    }

    public Conversion[] getConversions() {
        return units.getUnits();
    }

    public UnitsFactory getUnitsFactory() {
        return units;
    }

    public void setUnitsFactory(UnitsFactory units) {
        this.units = units;
    }

    public void setWebPlugConversion(WebplugConversion webPlugConv) {
        this.webPlugConversion = webPlugConv;
    }

    public void setIncrement(int increment) {
        getUnitsFactory().setIncrement(increment);
    }

    int getIncrement() {
        return getUnitsFactory().getIncrement();
    }

    public void decrement(int numSteps) {
        // The units factory turns numSteps into a raw step, and the validator applies it. setValue
        // then validates the result again.
        long newValue = getValidator().decrement(longValue(), getUnitsFactory().increment(numSteps));
        setValue(newValue);
    }

    public void increment(int numSteps) {
        long newValue = getValidator().increment(longValue(), getUnitsFactory().increment(numSteps));
        setValue(newValue);
    }

    public int getNumValueListeners() {
        return valueChangeSupport.getNumListeners();
    }

    protected WebplugConversion getWebPlugConversion() {
        return webPlugConversion;
    }

    /**
     * For use by listeners that wish to be notified when the value of the widget changes, e.g. when
     * a toggle button is checked or unchecked.
     */
    public void addValueListener(ValueListener listener) {
        valueChangeSupport.addValueListener(listener);
    }

    public void removeValueListener(ValueListener listener) {
        valueChangeSupport.removeValueListener(listener);
    }

    public boolean hasListener(ValueListener listener) {
        return valueChangeSupport.hasListener(listener);
    }

    public void fireValueChanged() {
        valueChangeSupport.fireValueChanged(this);
    }

    private static class NullValidator extends AbstractValidator {
        /**
         * Steps without bounds, so long overflow wraps.
         */
        protected long doDecrement(long longValue, int increment) {
            return longValue - increment;
        }

        protected long doIncrement(long longValue, int increment) {
            return longValue + increment;
        }

        public boolean isValid(long value) {
            return true;
        }

        public boolean isValid(String value) {
            return true;
        }

        /**
         * Returns any value unchanged.
         */
        public long validValue(long value) {
            return value;
        }
    }
}
