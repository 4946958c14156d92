/*
 * A chart analyzer for return loss. It is built like the one-port analyzer: settings come from the
 * ReturnLossMeasurementSettings singleton, start and stop frequency listeners are paired between
 * the constructor and dispose, and a ReturnLossMetrics panel sits under the chart. On top of that,
 * it paints the data area in the menu panel colour and exports six best/worst reading fields. Its
 * Y-axis readout combines the inherited number format with a dB-to-SWR conversion.
 */
package britevan.gui.insertionloss;

import britevan.gui.BorderWrapper;
import britevan.gui.DBToSWRStrategy;
import britevan.gui.IntegerReadingField;
import britevan.gui.MultiplexingNumberStrategy;
import britevan.gui.NumberFieldStrategy;
import britevan.gui.ReadingField;
import britevan.gui.TabDelimitable;
import britevan.gui.analyzer.AntennaTraceAnalyzer;
import britevan.gui.analyzer.TraceAnalyzer;
import britevan.gui.analyzer.TraceChart;
import britevan.gui.menu.MenuPanel;
import britevan.gui.metrics.MeasurementMetrics;
import britevan.measurement.CommonLossMeasurementSettings;
import britevan.measurement.Measurement;
import britevan.measurement.ReturnLossMeasurement;
import britevan.measurement.ReturnLossMeasurementSettings;
import britevan.util.Text;

import java.awt.Color;
import java.awt.Component;

class ReturnLossAnalyzer extends AntennaTraceAnalyzer {
    private ReturnLossMeasurement measurement;
    private ReturnLossMetrics metrics;
    /**
     * These are kept as fields so that dispose can remove the same listener objects the
     * constructor registered.
     */
    private XStartListener xStartListener = new XStartListener();
    private XStopListener xStopListener = new XStopListener();

    public ReturnLossAnalyzer() {
        super(ReturnLossMeasurementSettings.instance().getRefLevel(), ReturnLossMeasurementSettings.instance()
                .getScaleDiv());

        metrics = new ReturnLossMetrics();

        CommonLossMeasurementSettings settings = ReturnLossMeasurementSettings.instance();

        settings.getStartFrequency().addValueListener(xStartListener);
        settings.getStopFrequency().addValueListener(xStopListener);

        getChart().setManualXRange(false);

        init();
    }

    public void dispose() {
        CommonLossMeasurementSettings settings = ReturnLossMeasurementSettings.instance();

        // Detaching these stops the settings singleton from calling back into a disposed analyzer.
        settings.getStartFrequency().removeValueListener(xStartListener);
        settings.getStopFrequency().removeValueListener(xStopListener);

        super.dispose();
    }

    protected TraceAnalyzer.AverageDynamicLabel getAverageDynamicLabel() {
        return new TraceAnalyzer.AverageDynamicLabel(12, 13);
    }

    protected Component createBottomPanel() {
        return new BorderWrapper(metrics, MeasurementMetrics.BORDER, true);
    }

    public Measurement getMeasurement() {
        return measurement;
    }

    /**
     * Recycles the outgoing measurement (if there is one) and resets any manual X range. Unlike
     * the one-port analyzer, it only swaps the measurement and gives the metrics panel no reading
     * fields.
     */
    protected void setMeasurement(Measurement newMeasurement) {
        if (measurement != null)
            measurement.recycle();

        TraceChart chart = getChart();
        if (chart.isManualXRange())
            chart.setManualXRange(false);
        measurement = (ReturnLossMeasurement) newMeasurement;
    }

    protected Color getDataBackgroundColor() {
        // The data area uses the menu panel's background colour instead of the inherited one.
        return MenuPanel.BG_COLOR;
    }

    public MeasurementMetrics getMeasurementMetrics() {
        return metrics;
    }

    public TabDelimitable[] createReadingFields() {
        // There are six fields in this order: best frequency in MHz, best return loss in dB, best
        // SWR with no unit, then the same three for the worst case. Their third argument runs from
        // 2 through 7.
        return new ReadingField[] { new IntegerReadingField(this, Text.Best + " " + Text.Frequency, "MHz", 2, 1000.0,
                3), new IntegerReadingField(this, Text.Best + " " + Text.Return_Loss, "dB", 3, 1000.0, 3),
                new IntegerReadingField(this, Text.Best + " " + Text.SWR, "", 4, 1000.0, 3),
                new IntegerReadingField(this, Text.Worst + " " + Text.Frequency, "MHz", 5, 1000.0, 3),
                new IntegerReadingField(this, Text.Worst + " " + Text.Return_Loss, "dB", 6, 1000.0, 3),
                new IntegerReadingField(this, Text.Worst + " " + Text.SWR, "", 7, 1000.0, 3) };
    }

    protected boolean isValidCalibration(Measurement measurement) {
        // The cast requires a ReturnLossMeasurement; any other type throws ClassCastException.
        return ((ReturnLossMeasurement) measurement).isValidCalibration();
    }

    public NumberFieldStrategy getYAxisNormalStrategy() {
        // Wraps the inherited Y-axis strategy and a DBToSWRStrategy in a
        // MultiplexingNumberStrategy, with ", " as the separator.
        return new MultiplexingNumberStrategy(super.getYAxisNormalStrategy(), new DBToSWRStrategy(), ", ");
    }

    protected long getSettingsXstart() {
        // The start and stop values are read fresh from the singleton on every call, so they
        // reflect the current settings.
        return ReturnLossMeasurementSettings.instance().getStartFrequency().longValue();
    }

    protected long getSettingsXstop() {
        return ReturnLossMeasurementSettings.instance().getStopFrequency().longValue();
    }

}
