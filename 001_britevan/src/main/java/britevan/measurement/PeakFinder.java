/*
 * Finds peaks in a trace, then exposes their count and X values.
 */
package britevan.measurement;

public interface PeakFinder
{
    void processTrace(int[] data, int numPoints, int peakType, IndexToValueMapper
            ixToXValConverter);
    int getNumPeaks();
    long getPeakXValue(int peakIx);
}
