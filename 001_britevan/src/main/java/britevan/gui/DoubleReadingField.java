/*
 * A reading field whose text is the analyzer's current measurement reading at its index, formatted
 * to the given decimal places, or an empty string while the analyzer has no measurement.
 */
package britevan.gui;

import britevan.gui.analyzer.Analyzer;

public class DoubleReadingField
    extends ReadingField {

    //////////////////////////////////////////////////////////////////////////////
    // Constructors
    //////////////////////////////////////////////////////////////////////////////
    public DoubleReadingField(Analyzer analyzer,
                              String shortIdentifier,
                              String units, int readingIndex, int decimalPlaces) {

        super(shortIdentifier, units, readingIndex);
        this.decimalPlace = decimalPlaces;
        this.analyzer = analyzer;
    }

    //////////////////////////////////////////////////////////////////////////////
    // Implemented methods
    //////////////////////////////////////////////////////////////////////////////
    public String getValue() {
        if (analyzer.getMeasurement() == null) {
            return "";
        }
        // The analyzer is asked again on each call, so the text tracks the latest measurement
        // rather than one captured at construction.
        return formatValue(analyzer.getMeasurement().getDoubleReadingValue(getReadingIndex()), decimalPlace);
    }

    protected int decimalPlace;
    public Analyzer analyzer;
}
