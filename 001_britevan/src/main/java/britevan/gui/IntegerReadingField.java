/*
 * Shows one integer reading, scaled by a divisor and formatted to set decimals. The measurement is
 * fetched from the Analyzer on each call, so the field follows whichever measurement the analyzer
 * currently holds.
 */
package britevan.gui;

import britevan.gui.analyzer.Analyzer;

public class IntegerReadingField extends ReadingField
{
    private final double divisor;
    private final int decimalPlace;
    private Analyzer currentMeasurementProvider;

    public IntegerReadingField(Analyzer currentMeasurementProvider,
                               String label,
                               String units,
                               int readingIndex,
                               double divisor,
                               int decimalPlace)
    {
        super(label, units, readingIndex);
        this.divisor = divisor;
        this.decimalPlace = decimalPlace;
        this.currentMeasurementProvider = currentMeasurementProvider;
    }


    public String getValue()
    {
        // If the analyzer has no measurement yet, the field shows an empty string rather than a
        // formatted zero.
        if ( currentMeasurementProvider.getMeasurement() == null)
            return "";
        // The double cast makes the division fractional: a raw 2500 with divisor 1000 passes 2.5
        // to formatValue.
        return formatValue
            ((double)currentMeasurementProvider.getMeasurement().getIntegerReadingValue(getReadingIndex()) / divisor,
             decimalPlace);
    }
}
