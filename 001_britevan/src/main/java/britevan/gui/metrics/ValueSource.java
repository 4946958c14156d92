package britevan.gui.metrics;

import britevan.gui.NumberFieldStrategy;
import britevan.gui.TabDelimitable;

import java.awt.Color;

/** Source of a labelled, formatted value shown in a metrics table. */
abstract public class ValueSource implements TabDelimitable {
    public static final String NOT_MEASURED= "-----";
    public static final String NO_UNITS = "";
    /**
     * Counts as no value only when recognizeMinus333000 is set.
     */
    public static final long NO_VALUE = -333000;
    public static final Color darkBlue = new Color(0x04,0x0e,0x66);

    private String label;
    private boolean recognizeMinus333000;
    /**
     * Holds the formatted value and units between compute calls; both read as null until the first
     * compute.
     */
    private final String[] result = new String[2];
    private NumberFieldStrategy strategy;
    private boolean isMeasurementValid;
    private boolean validValue;

    /**
     *
     * @param label
     * @param strategy
     * @param recognizeMinus333000 if this is set to true, then whenever -333000 is passed to this
     * ValueSource the ValueSource displays "-----".
     */
    public ValueSource(String label,NumberFieldStrategy strategy,boolean recognizeMinus333000) {
        this.strategy = strategy;
        this.label = label;
        this.recognizeMinus333000 = recognizeMinus333000;
    }

    /** @param isMeasurementValid true if the measurement is valid.
     * @see #isMeasurementValid
     * @see #getRawValue
     */
    public void compute(boolean isMeasurementValid) {
        // The raw value is read even when the measurement is not valid, and its validity is still
        // recorded for colouring.
        long aLong = getRawValue();
        this.isMeasurementValid = isMeasurementValid;
        validValue = ! isInvalidValue(aLong);
        if( isMeasurementValid && validValue ) {
            strategy.formatWithUnits(cookValue(aLong),result);
        }
        else {
            dashMetric();
        }
    }

    private boolean isInvalidValue(long aLong) {
        // Integer.MAX_VALUE and MIN_VALUE always mean no value, regardless of the flag.
        return recognizeMinus333000 && aLong == NO_VALUE ||
                   aLong == Integer.MAX_VALUE ||
                   aLong== Integer.MIN_VALUE;
    }

    private void dashMetric() {
        result[0]=NOT_MEASURED;
        result[1]=NO_UNITS;
    }

    abstract protected long getRawValue();

    /**
     * @param rawValue to cook.
     * @return the value passed to the formatting strategy
     */
    protected long cookValue(long rawValue) {
        return rawValue;
    }

    /** Return the value part of the metrics item. */
    protected String getFormattedValue() {
        return result[0];
    }

    /** Return the units part of the metrics item. */
    protected String getFormattedUnits() {
        return result[1];
    }

    /** A ValueSource always knows what's its label. */
    public String getLabel() {
        return label;
    }

    /** The default is darkBlue. */
    public Color getLabelColor() {
        return getColor(darkBlue);
    }

    /** The default is black. */
    public Color getValueColor() {
        return getColor(Color.black);
    }

    /** Color used when the measurement or the value is invalid; the default is gray. */
    public Color getInvalidColor() {
        return Color.gray;
    }

    /** @return good if both the measurement and this value are valid, otherwise the invalid color */
    private Color getColor(Color good) {
        // Colour comes from the state of the last compute: gray unless both the measurement and
        // value were valid.
        if( isMeasurementValid() ) {
            if( isValueValid() ) return good;
        }
        return getInvalidColor();
    }

    /**
     * Set result to empty columns.
     */
    final protected void setResultsEmpty() {
        result[0] = "";
        result[1] = "";
    }

    public boolean isMeasurementValid() {
        return isMeasurementValid;
    }

    public boolean isValueValid() {
        return validValue;
    }

    public String toTabDelimitedString() {
        // Output is label, value and units separated by tabs.
        StringBuffer buffer=new StringBuffer(64);
        buffer.append(getLabel());
        buffer.append('\t');
        buffer.append(getFormattedValue());
        buffer.append('\t');
        buffer.append(getFormattedUnits());
        return buffer.toString();
    }
}
