/*
 * Creates the reading fields and rows that backhaul panels display, each reading its value by
 * index from the analyzer's current measurement and returning an empty string when there is none
 * yet. Primary and secondary variants set a long label prefixed with the localized Primary or
 * Secondary text. Delay variants show a row of dashes when the reading is -1. Double variants
 * replace formatValue with fixed-point or scientific formatting and ignore the significantDigits
 * argument.
 */
package britevan.gui.backhaul;

import britevan.gui.DoubleReadingField;
import britevan.gui.IntegerReadingField;
import britevan.gui.ReadingField;
import britevan.gui.analyzer.Analyzer;
import britevan.util.Text;
import britevan.util.UIHelper;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class ComponentFactory {

    /**
     * Shows an integer reading of seconds as hours:minutes:seconds, with only minutes and seconds
     * padded; for example 3725 gives hours 1, minutes (3725-3600)/60 = 2 and seconds 5, so
     * "1:02:05", and 36000 gives "10:00:00".
     */
    public static ReadingField createPrimaryTimeReadingField(final Analyzer analyzer, String title,
        int readingIndex) {
        ReadingField field = new ReadingField(title, readingIndex) {
            public String getValue() {
                StringBuffer timeField = new StringBuffer();
                String firstHalf = "";
                String secondHalf = "";

                // Without a measurement the field stays blank instead of showing 0:00:00.
                if (analyzer.getMeasurement() == null) {
                    return "";
                }
                int value = analyzer.getMeasurement().getIntegerReadingValue(getReadingIndex());

                int hours = value / 3600;
                int minutes = (value - (hours * 3600)) / 60;
                int seconds = (value - (hours * 3600) - (minutes * 60));

                firstHalf = String.valueOf(hours) + ":";
                secondHalf = ":";

                firstHalf += formatTimeInt(minutes);
                secondHalf += formatTimeInt(seconds);

                return timeField.append(firstHalf).append(secondHalf).toString();
            }

            // Pads a one-character value with a leading zero, so 5 becomes "05" while 12 stays
            // "12".
            private String formatTimeInt(int time) {
                StringBuffer minutesSeconds = new StringBuffer(String.valueOf(time));
                if (minutesSeconds.length() == 1) {
                    minutesSeconds.insert(0, '0');
                }
                return minutesSeconds.toString();
            }

        };
        field.setLongLabel(prependPrimary(title));
        return field;
    }

    public static IntegerReadingField createPrimaryReadingField(Analyzer analyzer, String title, String units,
        int readingIndex, double decimalScaleFactor, int decimalsToRound) {
        IntegerReadingField field = new IntegerReadingField(analyzer, title, units, readingIndex, decimalScaleFactor,
            decimalsToRound);
        field.setLongLabel(prependPrimary(title));
        return field;
    }
    
    public static IntegerReadingField createPrimaryReadingField(Analyzer analyzer, String title, int readingIndex) {
        // Scale factor 1.0 and no decimals, so the raw integer is shown without units.
        IntegerReadingField field = new IntegerReadingField(analyzer, title, "", readingIndex, 1.0, 0 );
        field.setLongLabel(prependPrimary(title));
        return field;
    }
    
    public static IntegerReadingField createPrimaryReadingField(Analyzer analyzer, String title, int readingIndex,
        double decimalScaleFactor) {
        IntegerReadingField field = new IntegerReadingField(analyzer, title, "", readingIndex, decimalScaleFactor, 0);
        field.setLongLabel(prependPrimary(title));
        return field;
    }
    
    public static IntegerReadingField createSecondaryReadingField(Analyzer analyzer, String title, String units,
        int readingIndex) {
        IntegerReadingField field = new IntegerReadingField(analyzer, title, units, readingIndex, 1.0, 0);
        field.setLongLabel(prependSecondary(title));
        return field;
    }

    public static IntegerReadingField createSecondaryReadingField(Analyzer analyzer, String title, int readingIndex) {
        IntegerReadingField field = new IntegerReadingField(analyzer, title, "", readingIndex, 1.0, 0);
        field.setLongLabel(prependSecondary(title));
        return field;
    }
    
    public static IntegerReadingField createDelayReadingField(final Analyzer analyzer, String title, int readingIndex) {
        // An integer reading of -1 marks an invalid delay and shows dashes; any other value falls
        // through to the normal integer formatting.
        return new IntegerReadingField(analyzer, title, "", readingIndex, 1.0, 0) {
            int invalidReading = -1;
            String INVALID_STATE = "----------";
            
            public String getValue() {
                if (analyzer.getMeasurement() == null) {
                    return "";
                }
                if (analyzer.getMeasurement().getIntegerReadingValue(getReadingIndex()) == invalidReading) {
                    return INVALID_STATE;
                }
                return super.getValue();
            }
        };

    }
    
    
    public static DoubleReadingField createDelayDoubleReadingField(final Analyzer analyzer, String title, int readingIndex, int numberOfDecimals) {
        return new DoubleReadingField(analyzer, title, "", readingIndex, numberOfDecimals) {
            // Doubles are compared to -1 within 0.00001 rather than exactly, so -1.000001 also
            // counts as invalid.
            double invalidReading = -1.0;
            double precision = 0.00001;
            String INVALID_STATE = "----------";
            NumberFormat format = new DecimalFormat();
            
            public String getValue() {
                if (analyzer.getMeasurement() == null) {
                    return "";
                }
                // The 0 passed here is ignored by formatValue below.
                return formatValue(analyzer.getMeasurement().getDoubleReadingValue(getReadingIndex()), 0);
            }
            
            public String formatValue(double value, int significantDigits) {
                if (Math.abs(value - invalidReading) < precision) {
                    return INVALID_STATE;
                }
                // A DecimalFormat with the default locale pattern and at least one fraction digit,
                // so 12 shows as "12.0" and 1234.5 as "1,234.5" in a US locale.
                format.setMinimumFractionDigits(1);
                return format.format(value);
            }
        };        
    }
    
    public static DoubleReadingField createDoubleReadingFieldUsingFixedPointNotation(Analyzer analyzer, String title,
        int readingIndex) {
        // Same fixed-point formatting as the delay double field, without the invalid-reading
        // check.
        return new DoubleReadingField(analyzer, title, "", readingIndex, 0) {

            NumberFormat format = new DecimalFormat();

            public String formatValue(double value, int significantDigits) {
                format.setMinimumFractionDigits(1);
                return format.format(value);
            }

        };
    }

    public static DoubleReadingField createDoubleReadingFieldUsingScientificNotation(Analyzer analyzer,
        String prefixLabel, String title, int readingIndex, final int fractionDigits) {

        // Always uses the fractionDigits given here; the long label is the prefix and title joined
        // by a space.
        DoubleReadingField field = new DoubleReadingField(analyzer, title, "", readingIndex, 0) {
            public String formatValue(double value, int significantDigits) {
                return UIHelper.formatScientific(value, fractionDigits);
            }
        };
        field.setLongLabel(new StringBuffer().append(prefixLabel).append(" ").append(title).toString());
        return field;

    }

    public static DoubleReadingField createPrimaryDoubleReadingField(Analyzer analyzer, String title, int readingIndex,
        final int fractionDigits) {

        DoubleReadingField field = new DoubleReadingField(analyzer, title, "", readingIndex, 0) {
            public String formatValue(double value, int significantDigits) {
                return UIHelper.formatScientific(value, fractionDigits);
            }
        };
        field.setLongLabel(prependPrimary(title));
        return field;

    }
    
    public static DoubleReadingField createSecondaryDoubleReadingField(Analyzer analyzer, String title, int readingIndex,
        final int fractionDigits) {

        DoubleReadingField field = new DoubleReadingField(analyzer, title, "", readingIndex, 0) {
            public String formatValue(double value, int significantDigits) {
                return UIHelper.formatScientific(value, fractionDigits);
            }
        };
        field.setLongLabel(prependSecondary(title));
        return field;

    }    
    
    /**
     * The EAS label serves as the short label, and the long label adds the Primary prefix.
     */
    public static PerformanceRow createPrimaryPerformanceRow(Analyzer analyzer, String easLabel,
        int cumulativeIndex, int lastIndex) {
        return new PerformanceRow(analyzer, easLabel, prependPrimary(easLabel), cumulativeIndex, lastIndex);
    }
    
    public static TwoReadingRow createTwoReadingRow(ReadingField firstField, ReadingField secondField) {
        return new TwoReadingRow(firstField, secondField);
    }
    
    public static PerformanceRow createSecondaryPerformanceRow(Analyzer analyzer, String easLabel,
        int cumulativeIndex, int lastIndex) {
        return new PerformanceRow(analyzer, easLabel, prependSecondary(easLabel), cumulativeIndex, lastIndex);
    }

  /**
   * For example, "Errors" becomes the Primary text, a space, then "Errors".
   */
  private static String prependPrimary(String title) {
      return new StringBuffer().append(Text.Primary).append(" ").append(title).toString();
  }
  
  private static String prependSecondary(String title) {
    return new StringBuffer().append(Text.Secondary).append(" ").append(title).toString();
}
    
}
