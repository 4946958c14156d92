package britevan.gui.dtf;

import britevan.gui.BorderWrapper;
import britevan.gui.DecibelStrategy;
import britevan.gui.DistanceStrategy;
import britevan.gui.DynamicLabel;
import britevan.gui.NumberFieldStrategy;
import britevan.gui.TabDelimitable;
import britevan.gui.analyzer.AntennaTraceAnalyzer;
import britevan.gui.analyzer.LineChart;
import britevan.gui.analyzer.PeakIndicatorLineChart;
import britevan.gui.analyzer.TraceAnalyzer;
import britevan.gui.analyzer.TraceChart;
import britevan.gui.metrics.MeasurementMetrics;
import britevan.measurement.DistanceToFaultMeasurement;
import britevan.measurement.DtfMeasurementSettings;
import britevan.measurement.Measurement;
import britevan.measurement.PeakFinder;
import britevan.util.Text;

import java.awt.Component;

/**
 * Trace analyzer for distance to fault: the return loss trace over distance, with the worst faults
 * marked on the chart and listed in the metrics below it. The x axis is a distance in
 * centimetres, shown in the units the system settings choose.
 */
class DistanceToFaultAnalyzer extends AntennaTraceAnalyzer {
    private DistanceToFaultMeasurement measurement;
    private DtfMetrics metrics;
    /**
     * Held in a field so dispose removes the very same listener instance that the constructor
     * added. The start of the distance range is always 0, so only the stop is followed.
     */
    private XStopListener xStopListener = new XStopListener();

    public DistanceToFaultAnalyzer() {
        super(DtfMeasurementSettings.instance().getRefLevel(), DtfMeasurementSettings.instance()
                .getScaleDiv());

        // metrics is only set after super returns, so nothing the superclass constructor calls may
        // rely on it.
        metrics = new DtfMetrics();

        DtfMeasurementSettings settings = DtfMeasurementSettings.instance();

        // Listeners on shared settings singletons must be removed in dispose, or this analyzer
        // stays referenced after the screen closes.
        settings.getDistanceWindowLength().addValueListener(xStopListener);
        settings.getDistance().addValueListener(xStopListener);

        getChart().setManualXRange(false);

        // init runs last, once metrics exist, the listeners are in place and the x range is
        // automatic.
        init();
    }

    public void dispose() {
        DtfMeasurementSettings settings = DtfMeasurementSettings.instance();

        // These must be the same two settings the constructor listened to, with the same listener
        // instance.
        settings.getDistanceWindowLength().removeValueListener(xStopListener);
        settings.getDistance().removeValueListener(xStopListener);

        super.dispose();
    }

    /**
     * Called from the superclass constructor, before this class's fields are set.
     */
    protected LineChart getLineChart() {
        return new PeakIndicatorLineChart(DtfMetrics.NUMBER_OF_FAULTS);
    }

    protected TraceAnalyzer.AverageDynamicLabel getAverageDynamicLabel() {
        return new TraceAnalyzer.AverageDynamicLabel(DistanceToFaultMeasurement.AVERAGE_TYPE,
                DistanceToFaultMeasurement.NUM_AVERAGES);
    }

    protected Component createBottomPanel() {
        return new BorderWrapper(metrics, MeasurementMetrics.BORDER, true);
    }

    public Measurement getMeasurement() {
        return measurement;
    }

    protected void setMeasurement(Measurement newMeasurement) {
        // The previous measurement is recycled before replacement; other code must not hold onto
        // it.
        if (measurement != null)
            measurement.recycle();

        TraceChart chart = getChart();
        // A new measurement drops any manual x range, so the axis again follows getSettingsXstart
        // and getSettingsXstop.
        if (chart.isManualXRange())
            chart.setManualXRange(false);
        measurement = (DistanceToFaultMeasurement) newMeasurement;
    }

    public MeasurementMetrics getMeasurementMetrics() {
        return metrics;
    }

    /**
     * Calibration state, the measured and displayed distances, then the distance and return loss
     * of each of the worst faults found, as many as the metrics show.
     */
    public TabDelimitable[] createReadingFields() {
        // The measurement is captured in a final local, so the calibration field at index 0 reads
        // this measurement even if setMeasurement later replaces the field.
        final DistanceToFaultMeasurement m = measurement;
        PeakFinder faultFinder = m.createFaultFinder();
        // No more faults are listed than the chart and metrics show, even if the finder found
        // more.
        int nFaults = Math.min(faultFinder.getNumPeaks(), DtfMetrics.NUMBER_OF_FAULTS);

        // There are three fixed fields, then a distance and a return loss for each fault. Two
        // faults give 7 fields, and no peaks give just 3.
        TabDelimitable[] fields = new TabDelimitable[3 + nFaults * 2];
        fields[0] = new TabDelimitable() {
            public String toTabDelimitedString() {
                // The calibration text is chosen when the line is written out, not when the fields
                // are built.
                return m.isCalibrated() ? getCalibratedText() : getUncalibratedText();
            }
        };
        fields[1] = createLine(Text.Measured_Distance, DistanceStrategy.instance().format(m.getCalcDistance()));
        fields[2] = createLine("Display Distance", DistanceStrategy.instance().format(m.getDisplayDist()));

        DecibelStrategy returnLossStrategy = new DecibelStrategy(1);
        for (int i = 0; i < nFaults; i++) {
            long xValue = faultFinder.getPeakXValue(i);
            // The peak's x value is mapped back to a trace index so the return loss can be read
            // from the trace.
            int yValue = m.getTrace()[m.getIndexForXValue(xValue)];
            // Fault i uses fields 3 + 2i and 4 + 2i, so the first fault fills fields 3 and 4.
            fields[3 + i * 2] = createLine("Fault " + (i + 1) + " " + Text.Distance,
                    DistanceStrategy.instance().format(xValue));
            fields[4 + i * 2] = createLine("Fault " + (i + 1) + " " + Text.Return_Loss,
                    returnLossStrategy.format(yValue));
        }
        return fields;
    }

    private static TabDelimitable createLine(final String label, final String value) {
        return new TabDelimitable() {
            public String toTabDelimitedString() {
                return label + "\t" + value;
            }
        };
    }

    protected boolean isValidCalibration(Measurement m) {
        return ((DistanceToFaultMeasurement) m).isCalibrated();
    }

    public NumberFieldStrategy getXAxisStrategy() {
        return DistanceStrategy.instance();
    }

    /**
     * The x-axis labels show distances instead of frequencies.
     */
    protected DynamicLabel makeStartFrequencyLabel() {
        return new DynamicLabel("startDistance", 3, VALUE_COLOR, VALUE_FONT) {
            protected String formatValue(Measurement m) {
                return DistanceStrategy.instance().format(getChart().getXStart());
            }
        };
    }

    protected DynamicLabel makeCenterFrequencyLabel() {
        return new DynamicLabel("centerDistance", 2, VALUE_COLOR, VALUE_FONT) {
            protected String formatValue(Measurement m) {
                return Text.Center + " "
                        + DistanceStrategy.instance().format((getChart().getXStop() + getChart().getXStart()) / 2);
            }
        };
    }

    protected DynamicLabel makeStopFrequencyLabel() {
        return new DynamicLabel("stopDistance", 4, VALUE_COLOR, VALUE_FONT) {
            protected String formatValue(Measurement m) {
                return DistanceStrategy.instance().format(getChart().getXStop());
            }
        };
    }

    protected long getSettingsXstart() {
        // Distances are measured from the start of the line, so the range always starts at 0.
        return 0;
    }

    /**
     * In frequency mode the distance shown is the display window length, in distance mode the
     * distance set.
     */
    protected long getSettingsXstop() {
        DtfMeasurementSettings settings = DtfMeasurementSettings.instance();
        if (settings.getDistFreqMode().intValue() == DtfMeasurementSettings.FREQUENCY_MODE)
            return settings.getDistanceWindowLength().longValue();
        return settings.getDistance().longValue();
    }
}
