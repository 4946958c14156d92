/*
 * A chart analyzer for one-port insertion loss. It takes its reference level, scale division and X
 * range from the OnePortLossMeasurementSettings singleton and shows an InsertionLossMetrics panel
 * beneath the chart. In the constructor, listeners are attached to the start and stop frequency
 * settings, and dispose detaches those same instances. Each new measurement recycles the previous
 * one, switches the chart back to an automatic X range, and gives the metrics panel freshly built
 * reading fields.
 */
package britevan.gui.insertionloss;

import britevan.gui.BorderWrapper;
import britevan.gui.IntegerReadingField;
import britevan.gui.ReadingField;
import britevan.gui.TabDelimitable;
import britevan.gui.analyzer.AntennaTraceAnalyzer;
import britevan.gui.analyzer.TraceAnalyzer;
import britevan.gui.analyzer.TraceChart;
import britevan.gui.metrics.MeasurementMetrics;
import britevan.measurement.CommonLossMeasurementSettings;
import britevan.measurement.Measurement;
import britevan.measurement.OnePortInsertionLossMeasurement;
import britevan.measurement.OnePortLossMeasurementSettings;

import java.awt.Component;

class OnePortInsertionLossAnalyzer extends AntennaTraceAnalyzer
{
    private OnePortInsertionLossMeasurement measurement;
    private InsertionLossMetrics metrics;
    /**
     * These are held as fields so that dispose can remove exactly the listener instances the
     * constructor added.
     */
    private XStartListener xStartListener = new XStartListener();
    private XStopListener xStopListener = new XStopListener();

    public OnePortInsertionLossAnalyzer()
    {
        super(OnePortLossMeasurementSettings.instance().getRefLevel(),
                OnePortLossMeasurementSettings.instance().getScaleDiv());

        metrics = new InsertionLossMetrics();

        CommonLossMeasurementSettings settings = OnePortLossMeasurementSettings.instance();

        settings.getStartFrequency().addValueListener(xStartListener);
        settings.getStopFrequency().addValueListener(xStopListener);

        getChart().setManualXRange(false);

        init();
    }

    public void dispose()
    {
        CommonLossMeasurementSettings settings = OnePortLossMeasurementSettings.instance();

        // Removing the same instances stops the shared settings singleton from notifying this
        // analyzer after it has been disposed.
        settings.getStartFrequency().removeValueListener(xStartListener);
        settings.getStopFrequency().removeValueListener(xStopListener);

        super.dispose();
    }

    protected TraceAnalyzer.AverageDynamicLabel getAverageDynamicLabel()
    {
        return new TraceAnalyzer.AverageDynamicLabel(6,7);
    }

    protected Component createBottomPanel()
    {
        return new BorderWrapper(metrics, MeasurementMetrics.BORDER, true);
    }

    public Measurement getMeasurement()
    {
        return measurement;
    }

    protected void setMeasurement(Measurement newMeasurement)
    {
        // The outgoing measurement is recycled before the reference is replaced. On the first call
        // the field is still null, so nothing is recycled.
        if (measurement != null) measurement.recycle();

        TraceChart chart = getChart();
        // A manual X range left over from the previous measurement is cleared, so the new trace
        // follows the settings' start and stop frequencies.
        if (chart.isManualXRange()) chart.setManualXRange(false);
        measurement = (OnePortInsertionLossMeasurement) newMeasurement;
        // The reading fields are rebuilt for every measurement, so the metrics label always
        // formats from fields created for the current one.
        metrics.setReadingFields(createMyReadingFields());
    }

    public MeasurementMetrics getMeasurementMetrics()
    {
        return metrics;
    }

    public TabDelimitable[] createReadingFields()
    {
        return createMyReadingFields();
    }

    private ReadingField[] createMyReadingFields()
    {
        // Builds one field in dB. createReadingFields returns a new array from this same builder,
        // so callers never share instances with the metrics panel.
        return new ReadingField[] {
            new IntegerReadingField(this, "Average Insertion Loss", "dB", 
                    1, 1000.0, 2),
        };
    }

    protected boolean isValidCalibration(Measurement measurement)
    {
        // The cast requires an OnePortInsertionLossMeasurement; any other Measurement type throws
        // ClassCastException.
        return ((OnePortInsertionLossMeasurement) measurement).isValidCalibration();
    }

    protected long getSettingsXstart()
    {
        return OnePortLossMeasurementSettings.instance().getStartFrequency().longValue();
    }

    protected long getSettingsXstop()
    {
        return OnePortLossMeasurementSettings.instance().getStopFrequency().longValue();
    }
}
