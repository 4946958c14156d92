/*
 * Extends the line chart to mark up to maxPeaks peaks found in a distance-to-fault measurement,
 * but only when the fault indicator setting's selected value is 1. The indicators are painted from
 * drawMarkers, which runs at the end of drawTrace. They therefore use the pixel positions just
 * computed for the trace and sit beneath the regular markers.
 */
package britevan.gui.analyzer;

import britevan.gui.dtf.PeakIndicator;
import britevan.measurement.DistanceToFaultMeasurement;
import britevan.measurement.DtfMeasurementSettings;
import britevan.measurement.PeakFinder;

import java.awt.Graphics;

/**
 * A LineChart that indicates peaks.
 */
public class PeakIndicatorLineChart extends LineChart {

    private int maxPeaks;

    public PeakIndicatorLineChart(int maxPeaks) {
        super();
        setXGridType(new TraceChart.MajorXDivisions());
        this.maxPeaks = maxPeaks;
    }

    public int getMaxPeaks() {
        return maxPeaks;
    }

    protected void drawMarkers(Graphics g, int x, int y, int w, int h) {
        if (DtfMeasurementSettings.instance().getFaultIndicator().getSelectedValue().intValue() == 1) {
            addPeakIndicators(g);
        }
        super.drawMarkers(g, x, y, w, h);
    }

    protected void addPeakIndicators(Graphics g) {
        // Get the peak finder
        DistanceToFaultMeasurement dtfMeasurement = (DistanceToFaultMeasurement)measurement;
        PeakFinder faultFinder = dtfMeasurement.createFaultFinder();

        // Draw an indicator for each peak within the trace range
        int traceXStart = getXStartTraceIndex();
        int traceXStop = getXStopTraceIndex();
        int nPeaks = Math.min(faultFinder.getNumPeaks(), maxPeaks);
        for (int i = 0; i < nPeaks; i++) {
            long peakXVal = faultFinder.getPeakXValue(i);
            // Each peak's x value is converted to a trace index, and the peak is skipped when that
            // index falls outside the visible index range.
            int peakX = measurement.getIndexForXValue(peakXVal);
            if (peakX >= traceXStart && peakX <= traceXStop) {
                // The point arrays start at the first visible index, so the offset from that index
                // selects the peak's pixel.
                int iPt = peakX - traceXStart;
                // Create a peak indicator
                PeakIndicator indicator = new PeakIndicator(i);
                // Place it at the peak's pixel location
                int x = traceXpts[iPt];
                int y = traceYpts[iPt];
                // The icon is centred horizontally on the trace point, with its bottom edge
                // resting on the trace.
                indicator.paintIcon(this, g,
                    x - (indicator.getIconWidth() / 2),
                    y - indicator.getIconHeight());
            }
        }
    }

}
