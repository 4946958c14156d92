/*
 * Builds the channel scanner screen. A header row shows the reference level, the dB per division,
 * the selected format and the RF input loss, and below it a bar chart with one bar per channel.
 * The chart's vertical range comes from the reference level and scale-per-division settings, both
 * of which the analyzer subscribes to through listenToActuator. createReadingFields turns the
 * current measurement into four fields per channel plus one for the channel standard. A new
 * measurement replaces the held one only after the previous one is recycled.
 */
package britevan.gui.spectrum;

import britevan.gui.BorderWrapper;
import britevan.gui.ChannelFrequencyConversion;
import britevan.gui.DecibelStrategy;
import britevan.gui.DynamicLabel;
import britevan.gui.IntegerArrayReadingField;
import britevan.gui.NumberFieldStrategy;
import britevan.gui.ReadingField;
import britevan.gui.TabDelimitable;
import britevan.gui.analyzer.FormatLabel;
import britevan.gui.analyzer.TraceAnalyzer;
import britevan.gui.analyzer.TraceChart;
import britevan.gui.metrics.MeasurementMetrics;
import britevan.gui.tablelayout.TableLayout;
import britevan.measurement.ChannelScannerMeasurement;
import britevan.measurement.ChannelScannerMeasurementSettings;
import britevan.measurement.LongActuator;
import britevan.measurement.Measurement;
import britevan.util.Text;
import britevan.util.UIHelper;
import britevan.util.chanstd.Band;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JPanel;

class ChannelScannerAnalyzer extends TraceAnalyzer {

    /**
     * Choices for the display-value setting, which the chart compares against getDispValue: 0
     * draws no value above a bar, 1 draws the channel's frequency error and 2 draws its power.
     */
    static final int DISPVALUE_OFF = 0;
    static final int DISPVALUE_FREQ = 1;
    static final int DISPVALUE_PWR = 2;

    private ChannelScannerMeasurement measurement;
    private Component pane;
    private ChannelScannerChart chart;


    /**
     * The chart has to exist before updateChartVerticalRange runs, because that method writes
     * straight into it; the finished panel is wrapped with the chart border last and returned by
     * getPane.
     */
    protected ChannelScannerAnalyzer() {
        listenToActuator(getRefLevel());
        listenToActuator(getScaleDiv());

        JPanel p = new JPanel();
        p.setBackground(null);
        p.setLayout(new BorderLayout());

        // The three column sizes and two row sizes define a grid. The cell strings are column,row,
        // so the reference level and scale labels stack in the left column and the format and loss
        // labels sit in the second row of the middle and right columns.
        JPanel top = new JPanel(new TableLayout(new float[][]
            {
                {.333F, -1, .333F},
                {-2, -2}
            }));
        top.setBackground(null);
        top.add(addLabel(new DynamicLabel(3, VALUE_COLOR, VALUE_FONT) {
            protected String formatValue(Measurement measurement) {
                // The reference value is formatted by the conversion attached to the ref-level
                // actuator, so the header uses the same units as the chart's power labels.
                return "Ref "+ChannelScannerMeasurementSettings.instance().getRefLevel().getConversion().toString(getRefLevel().intValue());
            }
        }), "0,0");
        top.add(addLabel(new DynamicLabel(3, VALUE_COLOR, VALUE_FONT) {
            protected String formatValue(Measurement measurement) {
                return UIHelper.formatFixed(getScaleDiv().intValue(), 0)+" dB/";
            }
        }), "0,1");
        top.add(addLabel(new FormatLabel(ChannelScannerMeasurementSettings.instance().getFormatType(), ChannelScannerMeasurementSettings.instance().getFormatList())), "1,1");
        top.add(addLabel(new DynamicLabel(4, VALUE_COLOR, VALUE_FONT) {
            protected String formatValue(Measurement measurement) {
                ChannelScannerMeasurement m = (ChannelScannerMeasurement)measurement;
                // The attenuation comes from the measurement handed to formatValue, not from the
                // field, and is shown with one decimal place.
                return Text.RF_IN_Loss+" "+new DecibelStrategy(1, false).format(m.getAttenuation());
            }
        }), "2,1");

        p.add(top, BorderLayout.NORTH);

        chart = new ChannelScannerChart();

        chart.addDLabel(new AverageDynamicLabel(ChannelScannerMeasurement.AVERAGE_TYPE, ChannelScannerMeasurement.NUM_AVERAGES), 360, 20, Color.white);

        updateChartVerticalRange();

        p.add(chart, BorderLayout.CENTER);

        pane = new BorderWrapper(p, getChartBorder(), true);
    }

    public MeasurementMetrics getMeasurementMetrics() {
        return null;
    }

    final LongActuator getRefLevel() {
        return ChannelScannerMeasurementSettings.instance().getRefLevel();
    }

    final LongActuator getScaleDiv() {
        return ChannelScannerMeasurementSettings.instance().getScaleDiv();
    }

    public void updateChartVerticalRange() {
        // The top is the reference level and the bottom lies GRID_DIVISIONS scale steps below it.
        // For example, ref -10 and 10 dB per division give a range of -10 down to -110.
        chart.setVerticalRange(getRefLevel().intValue(), getRefLevel().intValue() - getScaleDiv().intValue() * ChannelScannerChart.GRID_DIVISIONS);
    }

    public Measurement getMeasurement() {
        return measurement;
    }

    protected void setMeasurement(Measurement m) {
        // The old measurement is recycled before it is replaced. Any measurement that is not a
        // ChannelScannerMeasurement fails the cast.
        if (measurement != null)
            measurement.recycle();
        measurement = (ChannelScannerMeasurement)m;
    }

    protected Component getPane() {
        return pane;
    }

    protected TraceChart getChart() {
        return chart;
    }

    protected TraceChart[] getCharts() {
        return new TraceChart[] { getChart() };
    }

    /**
     * Reading field that shows a channel frequency as a channel designation. getValue and getUnits
     * each recompute the frequency and its conversion on every call.
     */
    class FrequencyToChannelReadingField extends ReadingField {

        /**
         * Both directions are prepared up front. For each frequency, the current band decides
         * which one applies.
         */
        private ChannelFrequencyConversion fwdConversion = ChannelFrequencyConversion.createForward(ChannelScannerScreen.BAND_SELECTOR);
        private ChannelFrequencyConversion revConversion = ChannelFrequencyConversion.createReverse(ChannelScannerScreen.BAND_SELECTOR);
        private int arrayIndex;
        private boolean isMeasuremnt;

        public FrequencyToChannelReadingField(String name, int readingIndex, int arrayIndex, boolean isMeasuremnt) {
            super(name, null, readingIndex);
            this.arrayIndex = arrayIndex;
            this.isMeasuremnt = isMeasuremnt;
        }

        public String getValue() {
            return getParsedChannelString()[0];
        }

        public String getUnits() {
            return getParsedChannelString()[1];
        }

        /**
         * The conversion returns text such as value and units separated by a space, and the split
         * puts the part before the space in slot 0 and the part after it in slot 1.
         */
        private String[] getParsedChannelString() {
            long frequencyInHz = getFrequencyInHz();

            String[] result = new String[2];
            UIHelper.split((isForwardChannel(frequencyInHz)
	        ? fwdConversion
                : revConversion).getChannelValue(frequencyInHz), ' ', result);
            return result;
        }

        private boolean isForwardChannel(long frequencyInHz) {
            return Band.getCurrentBand(ChannelScannerScreen.BAND_SELECTOR).isFrequencyFwdChannel(frequencyInHz);
        }

        private long getFrequencyInHz() {
            long frequencyInHz;
            // In measured mode, the measurement's frequency-list entry is multiplied by 100.
            // Otherwise the frequency is worked out from the settings as start plus step times the
            // channel index.
            if (isMeasuremnt)
                frequencyInHz = ChannelScannerAnalyzer.this.getMeasurement().getIntegerArrayReadingValue(getReadingIndex(), arrayIndex) * 100L;
            else
                frequencyInHz = ChannelScannerMeasurementSettings.instance().getStartFreq().intValue()
                    + (ChannelScannerMeasurementSettings.instance().getStepSize().intValue() * arrayIndex);
            return frequencyInHz;
        }
    }

    /**
     * Reading field whose frequency comes only from the start-frequency and step-size settings,
     * never from the measurement.
     */
    class ChannelScannerFrequencyReadingField extends ReadingField {

        private double divisor;
        private int decimalPlace;
        private int channelIndex;

        public ChannelScannerFrequencyReadingField(String name, String units, int readingIndex, int channelIndex,
			double divisor, int decimalPlace) {
            super(name, units, readingIndex);
            this.divisor = divisor;
            this.decimalPlace = decimalPlace;
            this.channelIndex = channelIndex;
        }

        public String getValue() {
            // For example, start 100000000, step 200000 and channel index 2 give 100400000, which
            // divisor 1e6 and three decimals turn into 100.400.
            double freq = ChannelScannerMeasurementSettings.instance().getStartFreq().intValue()
                + (ChannelScannerMeasurementSettings.instance().getStepSize().intValue() * channelIndex);
            return formatValue(freq / divisor, decimalPlace);
        }
    }

    public TabDelimitable[] createReadingFields() {

        ChannelScannerMeasurement measurement = (ChannelScannerMeasurement) getMeasurement();
        int numberOfChannels = measurement.getNumChannels();

        // Each channel takes four slots in the order channel, frequency, level and frequency
        // error, and one slot for the channel standard follows. Two channels give nine fields,
        // with the standard at index 8.
        TabDelimitable[] fields = new TabDelimitable[numberOfChannels * 4 + 1];

        int i = 0, fieldIndex = 0;
        for (i = 0; i < numberOfChannels; i++) {
            // In scan mode 1, both the channel and the frequency come from the measured frequency
            // list. Any other mode computes them from the settings.
            if (ChannelScannerMeasurementSettings.instance().getScanMode().intValue() == 1) {
                fields[fieldIndex] = new FrequencyToChannelReadingField("Channel " + (i + 1) + " Chan", ChannelScannerMeasurement.FREQUENCY_LIST, i, true);
                fields[fieldIndex + 1] =
                    new IntegerArrayReadingField(measurement, "Channel " + (i + 1) + " Freq", "MHz", ChannelScannerMeasurement.FREQUENCY_LIST, i, 10000.0f, 3);
            } else {
                fields[fieldIndex] = new FrequencyToChannelReadingField("Channel " + (i + 1) + " Chan", ChannelScannerMeasurement.FREQUENCY_LIST, i, false);
                fields[fieldIndex + 1] =
                    new ChannelScannerFrequencyReadingField("Channel " + (i + 1) + " Freq", "MHz", ChannelScannerMeasurement.FREQUENCY_LIST, i, 1000.0f * 1000.0f, 3);
            }
            // The level field uses divisor 1000 with one decimal place in dBm, and the
            // frequency-error field uses divisor 1000 with one decimal place in kHz.
            fields[fieldIndex + 2] = new IntegerArrayReadingField(measurement, "Channel " + (i + 1) + " Level", "dBm", ChannelScannerMeasurement.CHANNEL_POWER_TRACE, i, 1000.0f, 1);
            fields[fieldIndex + 3] = new IntegerArrayReadingField(measurement, "Channel " + (i + 1) + " Freq Error", "kHz", ChannelScannerMeasurement.CHANNEL_FREQ_ERROR_TRACE, i, 1000.0f, 1);
	    fieldIndex += 4;
        }

        // The last field is a single tab-separated line with the channel standard's long label.
        fields[fieldIndex] = new TabDelimitable() {

            public String toTabDelimitedString() {
                return Text.Channel_Standard+"\t"+ChannelScannerMeasurementSettings.instance().getChanStd().getSelectedValue().getLongLabel();
            }
        };

        return fields;
    }

    public NumberFieldStrategy getYAxisNormalStrategy() {
	throw new RuntimeException("not implemented");
    }

    public NumberFieldStrategy getYAxisDeltaStrategy() {
	throw new RuntimeException("not implemented");
    }

    public NumberFieldStrategy getXAxisStrategy() {
	throw new RuntimeException("not implemented");
    }
}
