package britevan.gui.acp;

import britevan.gui.BorderWrapper;
import britevan.gui.DecibelStrategy;
import britevan.gui.DynamicLabel;
import britevan.gui.NumberFieldStrategy;
import britevan.gui.TabDelimitable;
import britevan.gui.analyzer.BasicBarChart;
import britevan.gui.analyzer.BasicBarChartLimitsMask;
import britevan.gui.analyzer.BasicBarChartModel;
import britevan.gui.analyzer.FormatLabel;
import britevan.gui.analyzer.PlainLabelPainter;
import britevan.gui.analyzer.TraceAnalyzer;
import britevan.gui.analyzer.TraceChart;
import britevan.gui.metrics.MeasurementMetrics;
import britevan.gui.tablelayout.TableLayout;
import britevan.measurement.ACPMeasurement;
import britevan.measurement.ACPMeasurementSettings;
import britevan.measurement.LongActuator;
import britevan.measurement.Measurement;
import britevan.measurement.TraceMeasurement;
import britevan.util.Text;
import britevan.util.UIHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * Trace analyzer for channel power / adjacent channel power: a header row of reference level,
 * scale, format and input-loss labels above a bar chart with one bar per channel (low adjacent
 * channels, the center channel, then high adjacent channels), and the ACP metrics below.
 */
class ACPAnalyzer extends TraceAnalyzer {

    /**
     * Number of vertical grid divisions; multiplying it by the scale per division gives the
     * chart's dynamic range.
     */
    private static final int GRID_DIVISIONS = 10;

    private ACPMeasurement measurement;
    private final ACPMetrics metrics;
    private final BasicBarChart chart;
    private final Component pane;

    public ACPAnalyzer() {
        ACPMeasurementSettings settings = ACPMeasurementSettings.instance();

        // Reference level and scale change the vertical range and the header labels; the limit
        // settings change the bar colours and the limits mask, so all of them cause a repaint.
        listenToActuator(getRefLevel());
        listenToActuator(getScaleDiv());
        listenToActuator(settings.getdBmWattsUnits());
        listenToActuator(settings.getPowerLimitsToggle());
        listenToActuator(settings.getCenterChanLowLimit());
        listenToActuator(settings.getCenterChanHighLimit());
        listenToActuator(settings.getAdjChan1HighLimit());
        listenToActuator(settings.getAdjChan2HighLimit());
        listenToActuator(settings.getAdjChan3HighLimit());

        // The metrics must exist before the bar model, whose Limits read the metrics' measurement.
        metrics = new ACPMetrics();

        JPanel p = new JPanel();
        // A null background makes the panel show its parent's; the other panels here do the same.
        p.setBackground(null);
        p.setLayout(new BorderLayout());

        // Three columns of a third of the width each, the middle one taking what is left, over two
        // rows.
        JPanel top = new JPanel(new TableLayout(new float[][]
            {
                {.333F, -1, .333F},
                {-2, -2}
            }));
        top.setBackground(null);
        top.add(addLabel(new DynamicLabel(3, VALUE_COLOR, VALUE_FONT) {
            protected String formatValue(Measurement measurement) {
                return "Ref "+getRefLevel().getConversion().toString(getRefLevel().intValue());
            }
        }), "0,0");
        top.add(addLabel(new DynamicLabel(3, VALUE_COLOR, VALUE_FONT) {
            protected String formatValue(Measurement measurement) {
                return UIHelper.formatFixed(getScaleDiv().intValue(), 0)+" dB/";
            }
        }), "0,1");
        top.add(addLabel(new FormatLabel(settings.getFormatType(), settings.getFormatList())), "1,1");
        top.add(addLabel(new DynamicLabel(4, VALUE_COLOR, VALUE_FONT) {
            protected String formatValue(Measurement measurement) {
                return Text.RF_IN_Loss+" "+new DecibelStrategy(1, false).format(measurement.getIntegerReadingValue(ACPMeasurement.ATTENUATION));
            }
        }), "2,1");

        p.add(top, BorderLayout.NORTH);

        chart = new BasicBarChart(new ChannelPowerBarChartModel(), new PlainLabelPainter());
        // Values are drawn on the bars, in the dBm units getValueUnits returns.
        chart.setDisplayBarValues(true);
        // The labels keep one colour, so building them does not need the limits.
        chart.setConstantXAxisLabelColor(VALUE_COLOR);

        // Averaging status label placed at a fixed pixel position on the chart.
        chart.addDLabel(new AverageDynamicLabel(ACPMeasurement.AVERAGE_TYPE, ACPMeasurement.NUM_AVERAGES), 360, 20, Color.white);

        // Requires chart to be assigned first, because it calls into the chart.
        updateChartVerticalRange();

        p.add(chart, BorderLayout.CENTER);

        JPanel content = new JPanel(new BorderLayout());
        content.setBackground(null);
        content.add(new BorderWrapper(p, getChartBorder(), true), BorderLayout.CENTER);
        content.add(new BorderWrapper(metrics, MeasurementMetrics.BORDER, true), BorderLayout.SOUTH);
        pane = content;
    }

    public MeasurementMetrics getMeasurementMetrics() {
        return metrics;
    }

    final LongActuator getRefLevel() {
        return ACPMeasurementSettings.instance().getRefLevel();
    }

    final LongActuator getScaleDiv() {
        return ACPMeasurementSettings.instance().getScaleDiv();
    }

    /**
     * The bottom lies GRID_DIVISIONS scale steps under the reference level; for example, ref -20
     * and 10 dB/div give a range from -20 down to -120.
     */
    public void updateChartVerticalRange() {
        // The range is computed only here; the chart keeps the last one until this is called
        // again.
        chart.setVerticalRange(getRefLevel().intValue(), getRefLevel().intValue() - getScaleDiv().intValue() * GRID_DIVISIONS);
    }

    public Measurement getMeasurement() {
        return measurement;
    }

    /**
     * The previous measurement is recycled before being replaced, so callers must not keep using
     * it after passing in a new one.
     */
    protected void setMeasurement(Measurement m) {
        // Nothing to recycle before the first measurement.
        if (measurement != null)
            measurement.recycle();
        // Any measurement other than an ACPMeasurement fails this cast with a ClassCastException.
        measurement = (ACPMeasurement)m;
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
     * The saved data is the metrics' values, in on-screen order, with their pass/fail marks.
     */
    public TabDelimitable[] createReadingFields() {
        return metrics.getTabDelimitables();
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

    /**
     * One bar per entry of the measurement's trace: the low adjacent channels from the farthest
     * in, the center channel, then the high adjacent channels. Trace values are absolute powers,
     * so the adjacent channel limits, which are relative to the center channel power, are made
     * relative to that reading. Bars are coloured by their limits, as the metrics are.
     */
    private class ChannelPowerBarChartModel implements BasicBarChartModel, BasicBarChartLimitsMask {

        private final Limits centerChanLimits;
        private final Limits[] adjChanLimits;
        /**
         * Empty until the first measurement, so no bars are drawn.
         */
        private int[] trace = new int[0];

        ChannelPowerBarChartModel() {
            ACPMeasurementSettings settings = ACPMeasurementSettings.instance();
            centerChanLimits = new Limits(metrics, settings.getPowerLimitsToggle(), settings.getCenterChanLowLimit(), settings.getCenterChanHighLimit());
            adjChanLimits = new Limits[] {
                new Limits(metrics, settings.getPowerLimitsToggle(), null, settings.getAdjChan1HighLimit()),
                new Limits(metrics, settings.getPowerLimitsToggle(), null, settings.getAdjChan2HighLimit()),
                new Limits(metrics, settings.getPowerLimitsToggle(), null, settings.getAdjChan3HighLimit())
            };
            for (int i = 0; i < adjChanLimits.length; i++)
                adjChanLimits[i].setReadingIdLimitsAreRelativeTo(ACPMeasurement.PRIMARY_CHANNEL_POWER);
        }

        public void setMeasurement(TraceMeasurement tm) {
            // getTrace builds a new array on each call, so it is taken once per measurement.
            trace = (tm == null) ? new int[0] : tm.getTrace();
        }

        public int getNumBars() {
            return trace.length;
        }

        public int getValue(int index) {
            return trace[index];
        }

        public boolean isActive(int index) {
            // Every bar is drawn as active.
            return true;
        }

        public Color getColor(int index) {
            return getLimits(index).getValueColor(trace[index]);
        }

        /**
         * The center bar is labelled as such; each adjacent bar with its offset from the center,
         * taken from the current settings.
         */
        public String getLabel(int index) {
            int channel = getAdjacentChannel(index);
            if (channel == 0)
                return Text.Center_Chan;
            ACPMeasurementSettings settings = ACPMeasurementSettings.instance();
            // For example, an offset of 5000000 Hz and a step of 5000000 Hz give channel -2 the
            // label "-" followed by 10000000 Hz as formatted.
            long offset = settings.getAdjChannelOffset().longValue()
                + (Math.abs(channel) - 1) * settings.getAdjChanStep().longValue();
            return (channel < 0 ? "-" : "+") + freqStrategy.format(offset);
        }

        public Image getBottomOfBarImage(int index) {
            return null;
        }

        public String getValueUnits() {
            return "dBm";
        }

        public boolean isMaskEnabled() {
            // All Limits here share one toggle, so asking the center channel's covers every bar.
            return centerChanLimits.isLimitsEnabled();
        }

        /** Only the center channel has a low limit. */
        public int getLowLimit(int index) {
            if (getAdjacentChannel(index) != 0)
                return NO_LIMIT;
            return ACPMeasurementSettings.instance().getCenterChanLowLimit().intValue();
        }

        /**
         * The center channel's high limit is absolute; an adjacent channel's is added to the
         * center channel power, as its Limits do.
         */
        public int getHighLimit(int index) {
            ACPMeasurementSettings settings = ACPMeasurementSettings.instance();
            int channel = Math.abs(getAdjacentChannel(index));
            if (channel == 0)
                return settings.getCenterChanHighLimit().intValue();
            LongActuator[] highLimits = {settings.getAdjChan1HighLimit(), settings.getAdjChan2HighLimit(), settings.getAdjChan3HighLimit()};
            // The middle trace entry is the center channel power; for example, a center reading of
            // -10 and an adjacent limit of -45 give -55.
            return trace[trace.length / 2] + highLimits[Math.min(channel, highLimits.length) - 1].intValue();
        }

        /**
         * Signed adjacent channel number of a bar: 0 for the center, -1 and 1 for the nearest
         * low and high channels, and so on. The center bar is in the middle of the trace.
         */
        private int getAdjacentChannel(int index) {
            // With 7 bars the center is index 3; index 0 gives -3 and index 6 gives 3.
            return index - trace.length / 2;
        }

        /**
         * Only three adjacent channel limits are set, so channels beyond the third use the third
         * one's.
         */
        private Limits getLimits(int index) {
            int channel = Math.abs(getAdjacentChannel(index));
            if (channel == 0)
                return centerChanLimits;
            // For example, channel 5 uses index min(5, 3) - 1 = 2, the third limit.
            return adjChanLimits[Math.min(channel, adjChanLimits.length) - 1];
        }
    }
}
