/*
 * Draws a measurement's trace as a polyline inside a clipped plot area by mapping each sample's x
 * value and level to pixels, then lets the markers paint against the same point arrays. The pixel
 * arrays are kept in fields so that drawMarkers, and subclasses that override it, can place things
 * at trace points after drawTrace has filled them.
 */
package britevan.gui.analyzer;

import britevan.gui.marker.Marker;
import britevan.util.Resources;

import java.awt.Color;
import java.awt.Graphics;

/**
 * A X vs Y line chart.  Draws a scope-like trace.
 */
public class LineChart extends TraceChart {

    private static final Resources res = Resources.getResources(LineChart.class.getName());
    private static final Color COLOR_GRID = res.getColor("grid.color");
    private static final Color COLOR_TRACE = res.getColor("trace.color");

    protected int[] traceXpts, traceYpts;

    public LineChart() {
        setGridColor(COLOR_GRID);
        setDrawGridX(true);
        setDrawGridY(true);
    }

    protected boolean isChartDrawable() {
        // Nothing is drawn for a zero-size component or when the visible index range spans fewer
        // than two steps.
        return (getSize().width != 0) &&
               (getSize().height != 0) &&
               (getXStopTraceIndex() - getXStartTraceIndex() > 1);
    }

    protected void drawTrace(Graphics g, int originX, int originY,
                             int widthInPixels, int heightInPixels) {
        int[] traceData = getMeasurement().getTrace();
        int yTop = getYTop();
        int yScale = getYBottom() - yTop + 1;

        g.setClip(originX, originY, widthInPixels, heightInPixels);

        int xStart = getXStartTraceIndex();
        // One index beyond the stop index is included, giving stop-start+2 points, so the line
        // reaches the right edge.
        int xStop = getXStopTraceIndex() + 1;
        int nPts = (xStop - xStart) + 1;
        allocateArrays(nPts);
        for (int i = xStart, jj = 0;  i <= xStop;  i++, jj++) {
            long xval = measurement.getXValueForIndex(i);
            // xval is a long, so the offset is multiplied by the width in long arithmetic before
            // the division.
            traceXpts[jj] = originX +
                (int)((xval - getXStart()) * widthInPixels /
                      (getXStop() - getXStart()));
            int traceVal;
            // Indices outside the data, such as the extra point past the stop index, reuse the
            // nearest end sample.
            if (i >= traceData.length) {
                traceVal = traceData[traceData.length - 1];
            }
            else if (i < 0) {
                traceVal = traceData[0];
            } else {
                traceVal = traceData[i];
            }
            // A value equal to yTop lands on originY. With yTop 0, yBottom 99 and a height of 200
            // pixels, a value of 50 maps to 50*200/100 = 100 pixels down.
            int scaledVal = ((traceVal - yTop) * heightInPixels / yScale);
            traceYpts[jj] = originY + scaledVal;
        }

        g.setColor(COLOR_TRACE);
        g.drawPolyline(traceXpts, traceYpts, nPts);

        drawMarkers(g, originX, originY, widthInPixels, heightInPixels);
    }

    private void allocateArrays(int nPts) {
        // The arrays only grow, so they may be longer than nPts; for that reason drawPolyline is
        // given the point count explicitly.
        if (traceXpts == null || traceXpts.length < nPts) {
            traceXpts = new int[nPts];
            traceYpts = new int[nPts];
        }
    }

    protected void drawMarkers(Graphics g, int x, int y, int w, int h) {
        Marker[] markers = getMarkers();
        if (markers == null) {
            return;
        }
       for (int i = 0; i < markers.length; i++) {
            // Markers receive the point arrays from the last drawTrace, so this must run after
            // those arrays are filled.
            markers[i].paint(this, g, traceXpts, traceYpts);
        }
    }

}
