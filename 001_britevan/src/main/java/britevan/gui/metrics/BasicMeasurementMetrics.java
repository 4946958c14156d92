package britevan.gui.metrics;

import britevan.gui.Glue;
import britevan.gui.NumberFieldStrategy;
import britevan.gui.TabDelimitable;
import britevan.gui.tablelayout.TableLayout;
import britevan.gui.tablelayout.TableLayoutConstraints;
import britevan.measurement.Measurement;

import java.awt.Color;

/**
* Metrics panel showing one or more tables of values, separated by vertical bars.
*/
abstract public class BasicMeasurementMetrics extends MeasurementMetrics {
    protected static final Color BG_COLOR = Color.darkGray;

        /**
         * Built during field initialisation, before the constructor body runs, so a subclass's
         * createValueSources sees none of its own fields set yet.
         */
        private ValueSource[][] valueSources = createValueSources();
        private Measurement measurement;
        private MetricsTable[] metricsTables;

    public BasicMeasurementMetrics() {
        // One row of preferred height; columns are inserted below, one per table plus three per
        // separator bar.
        TableLayout layout = new TableLayout(new float[][]{new float[]{}, {-2.0F}}); // preferred row height
        setLayout(layout);

        // Starts at -1 because every insert pre-increments, so the first table lands in column 0.
        int c = -1; // columnIndex
        metricsTables = new MetricsTable[valueSources.length];
        for( int t=0; t < valueSources.length; t++ ) {
            layout.insertColumn(++c, -1.0F); // fill
            metricsTables[t] = new MetricsTable(new MetricsTableModel(valueSources[t]));
            add(metricsTables[t],TableLayoutConstraints.newCell(c,0));

            // Bars go only between tables: two tables give columns 0..4, table, margin, bar,
            // margin, table.
            if( t != valueSources.length-1 ) {
                layout.insertColumn(++c, getBarLeftMargin());

                layout.insertColumn(++c, 1.0F); // bar column
                add(new Glue(1,1,BG_COLOR), TableLayoutConstraints.newCell(c, 0));

                layout.insertColumn(++c, getBarRightMargin());
            }
        }
    }

    /** Specify the tables of values this metrics panel displays. */
        abstract protected ValueSource[][] createValueSources();

        /** Additional width on the left side of bar. */
        protected int getBarLeftMargin() { return 2; }

        /** Additional width on the right side of bar. */
        protected int getBarRightMargin() { return 2; }

           /**
            * Flattens all tables in order, one entry per row, so export order matches on-screen
            * order.
            */
           public TabDelimitable[] getTabDelimitables() {
        int count=0;
        for( int table=0; table < valueSources.length; table++ ) {
            count+=valueSources[table].length;
        }

        TabDelimitable[] result = new TabDelimitable[count];
        int r=0;
        for( int table=0; table < valueSources.length; table++ ) {
            ValueSource[] sources = valueSources[table];
            for( int s=0; s < sources.length; s++ ) {
                ValueSource source = sources[s];
                result[r++]=source;
            }
            }
        return result;
    }

       /**
        * The measurement is stored before computing because ReadingValueSource reads it through
        * getRawValue; with no sources this only stores it.
        */
       public void setMeasurement(Measurement measurement) {
           this.measurement = measurement;
           boolean isValid = isMeasurementValid();
           for( int table=0; table < valueSources.length; table++ ) {
               ValueSource[] sources = valueSources[table];
               for( int s=0; s < sources.length; s++ ) {
                   ValueSource source = sources[s];
                   source.compute(isValid);
               }
           }
       }

    public Measurement getMeasurement() {
        return measurement;
    }

    public MetricsTable[] getMetricsTables() {
        return metricsTables;
    }

        /** return true if we want to display the latest values. */
    protected boolean isMeasurementValid() { return true; }

    /**
     * ValueSource for readings.
     * If ignoreValidFlag is set to true, then the measurement valid flag is ignored,
     * and the value is always displayed.
     */
    public class ReadingValueSource extends ValueSource {
        private final int readingId;
        private boolean ignoreValidFlag;

        /**
         * @param recognizeMinus333000 if true then the value -333000 is treated as if no value
         */
        public ReadingValueSource(String label, NumberFieldStrategy strategy, boolean recognizeMinus333000, int readingId) {
            super(label,strategy,recognizeMinus333000);
            this.readingId = readingId;
        }

        /** Return the raw value of the reading. */
        protected long getRawValue() {
            // Needs setMeasurement to have run first; before that measurement is null.
            return measurement.getLongReadingValue(readingId);
        }

       /** @param isValid true if the measurement is valid.
         * @see #isMeasurementValid
         * @see #getRawValue
         */
        public void compute(boolean isValid) {
                 // When set, a reading is formatted even if isMeasurementValid says the
                 // measurement is not to be shown.
                 if( ignoreValidFlag ) super.compute(true);
            else super.compute(isValid);
        }

        /**
         * Returns this so the flag can be chained onto the constructor call.
         */
        public ReadingValueSource setIgnoreValidFlag(boolean ignoreValidFlag) {
            this.ignoreValidFlag = ignoreValidFlag;
            return this;
        }
    }
}
